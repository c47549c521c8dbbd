/*
 * Gson-mapped description of a group or topic. It holds display text, counts kept as strings, an
 * integer id, flags for following and recipe publishing, and the publish tag type. Constants
 * JOINED and TAG_TYPE_* give the values those int fields are compared against.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class Group extends ApiError {

    @SerializedName("name")
    public String mGroupName;

    @Expose
    @SerializedName("img")
    public String mGroupIcon;

    /**
     * Member and post counts arrive as strings, so callers show them as given rather than doing
     * arithmetic on them.
     */
    @SerializedName("member_count")
    public String mMembercount;

    @SerializedName("post_count")
    public String mPostcount;

    /**
     * Here group_id is an int, while ForumRecommendGroupItem maps the same key to a String.
     */
    @SerializedName("group_id")
    public int mGroupId;// 如果是话题，话题id

    @Expose
    @SerializedName("member_count_desc")
    public String mMemberCountDesc;// 关注人数

    @SerializedName("publish_tag_type")
    public int mPublishTagType;

    /**
     * Followed only when this equals JOINED (1). A missing key leaves 0, which reads as not
     * followed.
     */
    @Expose
    @SerializedName("joined")
    public int mJoined;// 1-已关注

    public static final int JOINED = 1;

    /**
     * 背景图
     */
    @SerializedName("background_img")
    public String mBackgroudImg;

    /**
     * 描述
     */
    @SerializedName("slogan")
    public String mSlogan;

    @SerializedName("target_url")
    public String mTargetUrl;

    @SerializedName("can_publish_recipe")
    public int mCanPublishRecipe;
    /**
     * The three TAG_TYPE_* values are the codes for mPublishTagType: 0 is normal, 1 adds recipes,
     * and 2 is question-and-answer.
     */
    public static final int TAG_TYPE_NORMAL = 0;// 标签帖子
    public static final int TAG_TYPE_NORMAL_AND_RECIPE = 1;// 食谱帖子
    public static final int TAG_TYPE_ANSWER = 2;// 问答帖子
}
