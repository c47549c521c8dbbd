/*
 * Paged list of replies under one comment, with the post's comment permissions; its list is drawn
 * from the "comments" array.
 */
package com.valsaro.minebex.forum.promotion.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;
import com.valsaro.minebex.forum.post.model.ForumPostDetailData;

import java.util.List;

public class ForumPromotionChildCommentListData extends PageModel<ForumPromotionChildComment> {

    @SerializedName("comment_id")
    public int commentId;

    @SerializedName("comments")
    public List<ForumPromotionChildComment> childComments;

    @SerializedName("post_comment_permissions")
    public List<ForumPostDetailData.Permission> mPermissions;


    /**
     * Returns the deserialized list as is, which may be null if the response had no "comments".
     */
    @Override
    public List<ForumPromotionChildComment> getList() {
        return childComments;
    }

}
