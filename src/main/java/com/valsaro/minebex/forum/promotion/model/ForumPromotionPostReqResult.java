/*
 * Response for an activity's entries, with paging fields and a display type. It supplies one list
 * of ForumPromotionItem chosen by that type.
 */
package com.valsaro.minebex.forum.promotion.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.ListProvider;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class ForumPromotionPostReqResult extends ApiError implements ListProvider<ForumPromotionItem> {

    @SerializedName("activity_post")
    public PromotionBean mPromotion;
    /**
     * Same value as ForumPromotionHeadData.TYPE_POST; it marks the activity type that lists posts.
     */
    public static final int TYPE_POST = 3;
    public static class PromotionBean {
        @SerializedName("display_type")
        public int displayType;

        public static class GroupBean extends ApiError{

            @SerializedName("name")
            public String mName;


            @SerializedName("group_id")
            public int mGroupId;

            @SerializedName("user_permission")
            public int mUserPermission;

        }

     }



    @SerializedName("count_new_comment")
    public int mCountNewComment;

    @SerializedName("count_new_comment_int")
    public int mCountNewCommentInt;

    /**
     * Paging fields as returned by the server; nothing in this class reads them.
     */
    @SerializedName("page")
    public int page;
    @SerializedName("page_size")
    public int pageSize;
    @SerializedName("count")
    public int count;

    @SerializedName("comments")
    public List<ForumPromotionItem> mPromotions;

    //晒单型活动数据
    @SerializedName("posts")
    public List<ForumPromotionItem> mPosts;

    /**
     * Posts are returned only when mPosts is non-null and displayType is 3. For example,
     * displayType 1 with both arrays yields the comments. When mPosts is present, mPromotion must
     * be non-null, since it is dereferenced.
     */
    @Override
    public List<ForumPromotionItem> getList() {
        if(mPosts != null){
            return mPromotion.displayType == TYPE_POST ? mPosts : mPromotions;
        }
        return mPromotions;
    }
}
