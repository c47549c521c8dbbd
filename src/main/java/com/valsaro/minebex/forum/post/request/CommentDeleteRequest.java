/*
 * Deletes a comment by its integer id, with an optional reason id and reason text chained on
 * before sending. The reply is parsed as a plain ApiError.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class CommentDeleteRequest extends BaseApiRequest<ApiError> {
    public CommentDeleteRequest(int comment_id) {
        setRequestType(2147483646);
        setMethod("yuerbao.forum.post.comment.delete");
        setCommentId(comment_id);
    }

    public CommentDeleteRequest setCommentId(int comment_id) {
        addParam("comment_id", comment_id);
        return this;
    }

    /**
     * The reason id and the reason text are separate keys, so either one can be sent without the
     * other.
     */
    public CommentDeleteRequest setReasonId(int reason_id) {
        addParam("reason_id", reason_id);
        return this;
    }

    public CommentDeleteRequest setReasonText(String reason_text) {
        addParam("reason_text", reason_text);
        return this;
    }
}
