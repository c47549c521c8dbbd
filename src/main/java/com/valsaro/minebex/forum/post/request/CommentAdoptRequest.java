/*
 * Sends a request that adopts one comment, yielding ForumQuestionAdoptResult; the constructor
 * routes comment_id through setCommentId, so both write the same key.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.post.model.ForumQuestionAdoptResult;

/**
 * 问答采纳
 */
public class CommentAdoptRequest extends BaseApiRequest<ForumQuestionAdoptResult> {
    public CommentAdoptRequest(String comment_id) {
        setMethod("yuerbao.forum.comment.adopt.add");
        setRequestType(2147483646);
        setCommentId(comment_id);
    }

    public CommentAdoptRequest setCommentId(String comment_id) {
        addParam("comment_id", comment_id);
        return this;
    }
}
