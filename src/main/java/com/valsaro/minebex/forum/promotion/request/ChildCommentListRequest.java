/*
 * Paged request for the replies under one comment. It uses a fixed page size of 20, and the reply
 * is parsed into ForumPromotionChildCommentListData.
 */
package com.valsaro.minebex.forum.promotion.request;

import com.valsaro.android.loader.PageRequest;
import com.valsaro.minebex.forum.promotion.model.ForumPromotionChildCommentListData;

public class ChildCommentListRequest extends PageRequest<ForumPromotionChildCommentListData>{
    public ChildCommentListRequest(int commentId) {
        addQueryParam("comment_id",commentId);
        addQueryParam("page_size", 20);
        setMethod("yuerbao.forum.activity.post.comment.list");
    }
}
