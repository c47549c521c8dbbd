/*
 * Builds a query-parameter request for the child comments under one promotion comment, typed to
 * return ForumPromotionChildCommentListData.
 */
package com.valsaro.minebex.forum.promotion.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.promotion.model.ForumPromotionChildCommentListData;

public class ForumPromotionChildCommentListRequest extends BaseApiRequest<ForumPromotionChildCommentListData> {
    public ForumPromotionChildCommentListRequest(int commentId) {
        addQueryParam("comment_id", commentId);
        // The page size is fixed at 20, and the constructor takes no paging argument.
        addQueryParam("page_size", 20);
        setApiMethod("yuerbao.forum.activity.post.comment.list");
    }
}
