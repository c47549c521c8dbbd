/*
 * Builds the like or unlike call for a single comment, choosing the endpoint from the action code
 * that KnowledgeCommentView passes in.
 */
package com.obterel.yuerbao.tool.knowledge.request;

import com.obterel.yuerbao.tool.knowledge.model.ToolKnowledgeLikeResult;
import com.valsaro.android.net.BaseApiRequest;

public class CommentLikeRequest extends BaseApiRequest<ToolKnowledgeLikeResult> {

    public CommentLikeRequest(String commentId, int action) {
        // Action 1 adds a like and 2 removes it. Any other value returns here before the request
        // type or comment_id is set.
        switch (action) {
            case 1:
                setMethod("yuerbao.forum.wiki.comment.like.add");
                break;
            case 2:
                setMethod("yuerbao.forum.wiki.comment.like.delete");
                break;
            default:
                return;
        }
        setRequestType(2147483646);
        setCommentId(commentId);
    }

    public CommentLikeRequest setCommentId(String commentId) {
        addParam("comment_id", commentId);
        return this;
    }
}
