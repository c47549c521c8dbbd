/*
 * Gson-mapped entry for one group. It holds the name, the id as a string, an image URL, a list of
 * ForumPostData posts, a count of new posts kept as a string, and a new-flag.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class ForumRecommendGroupItem extends ApiError {
    @Expose
    @SerializedName("name")
    public String mGroupName;
    @Expose
    @SerializedName("group_id")
    public String mGroupId;
    @Expose
    @SerializedName("img")
    public String mGroupAvatar;
    @SerializedName("slide_posts")
    public List<ForumPostData> mPosts;
    @SerializedName("post_count_new")
    public String mNewPostCount;

    /**
     * The entry is flagged new only when this equals IS_NEW (1). Zero, a missing key or any other
     * value reads as not new.
     */
    @SerializedName("is_new")
    public int mIsNew;
    public static final int IS_NEW = 1;
}
