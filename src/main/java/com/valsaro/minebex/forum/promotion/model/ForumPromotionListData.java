/*
 * List response for an activity, with the activity's title, display type and post id, counts of
 * new comments, the user's permission, and entries as either comments or posts. As a ListProvider
 * it gives the loader one list of ForumPromotionItem, whichever array the server sent.
 */
package com.valsaro.minebex.forum.promotion.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.ListProvider;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class ForumPromotionListData extends ApiError implements ListProvider<ForumPromotionItem> {

    @SerializedName("activity")
    public ActivityInfo mActivity;

    public static class ActivityInfo{

        @SerializedName("title")
        public String title;

        @SerializedName("display_type")
        public int displayType;

        @SerializedName("post_id")
        public String postId;
    }

    @SerializedName("count_new_comment")
    public int mCountNewComment;

    @SerializedName("count_new_comment_int")
    public int mCountNewCommentInt;

    @SerializedName("user_permission")
    public int mUserPermission;

    @SerializedName("comments")
    public List<ForumPromotionItem> mActivityComments;

    //晒单型活动数据
    @SerializedName("posts")
    public List<ForumPromotionItem> mActivityPosts;

    /**
     * Comments take priority. If both arrays are present, posts are ignored. If neither is
     * present, the result is null.
     */
    @Override
    public List<ForumPromotionItem> getList() {
        if(mActivityComments != null){
            return mActivityComments;
        }else if(mActivityPosts != null){
            return mActivityPosts;
        }else{
            return null;
        }
    }
}
