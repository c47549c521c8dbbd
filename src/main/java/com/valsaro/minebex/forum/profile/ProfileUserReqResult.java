/*
 * Gson model of the profile response: the user, the per-tab content counts and the permission
 * entries that decide the banned-post button.
 */
package com.valsaro.minebex.forum.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

/**
 * 网络请求返回结果
 */
public class ProfileUserReqResult extends ApiError {

    @Expose
    @SerializedName("user")
    public ProfileUser mUser;
    /**
     * These four counts become the titles of tabs 0 to 3 in the activity's pager.
     */
    @Expose
    @SerializedName("post_count")
    public int mPostCount;
    @Expose
    @SerializedName("wiki_comment_count")
    public int mWikiCommentCount;
    @Expose
    @SerializedName("recipe_count")
    public int mRecipeCount;
    @Expose
    @SerializedName("video_count")
    public int mVideoCount;
    @Expose
    @SerializedName("user_permissions")
    public List<ProfileMenuItem> mUserPermissions;


}
