/*
 * Builds the API request that fetches the child comments of one comment, sending its id as the
 * comment_id parameter; the constructor sets the method, request type and id.
 */
package com.obterel.yuerbao.tool.exp.request;

import com.obterel.yuerbao.tool.exp.model.ToolExpDetailResult;
import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.netlibrary.HBNetRequest;

public class ToolExpDetailRequest extends BaseApiRequest<ToolExpDetailResult> {

    public ToolExpDetailRequest(String commentId) {
        setApiMethod("yuerbao.forum.wiki.comment.children.list");
        setRequestType(Integer.MAX_VALUE);
        setCommentId(commentId);
    }

    /**
     * Returns this so further setters can be chained after it.
     */
    public ToolExpDetailRequest setCommentId(String commentId) {
        addParam("comment_id", commentId);
        return this;
    }
}
