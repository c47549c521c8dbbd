/*
 * Builds a like or unlike call for a comment, picking the remote method from the type argument.
 */
package com.valsaro.minebex.forum.promotion.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.promotion.model.ForumPromotionCommentLikeResult;
import com.valsaro.minebex.forum.promotion.model.ForumPromotionItem;

public class CommentLikeRequest extends BaseApiRequest<ForumPromotionCommentLikeResult> {

    /**
     * Type 1 adds a like and type 2 removes it. Any other type returns early, so no method,
     * request type or comment id is set on the request.
     */
    public CommentLikeRequest(String commentId,int type){
        String method = "";
        switch (type) {
            case ForumPromotionItem.TYPE_HAS_PRAISE://点赞
                method = "minebex.forum.comment.like.add";
                break;
            case 2:
                method = "minebex.forum.comment.like.delete";
                break;
            default:
                return;
        }
        setMethod(method);
        setRequestType(2147483646);
        setCommentId(commentId);
    }

    public CommentLikeRequest setCommentId(String id){
        // Unlike the other requests here, the id goes through addParam rather than addQueryParam.
        this.addParam("comment_id",id);
        return this;
    }
}
