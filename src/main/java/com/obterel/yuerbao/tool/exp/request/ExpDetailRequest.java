/*
 * Builds one API call from a method name and two params, with isFirst sent as 1 or 0; the parsed
 * reply is a ToolExpDetailResult.
 */
package com.obterel.yuerbao.tool.exp.request;

import com.obterel.yuerbao.tool.exp.model.ToolExpDetailResult;
import com.valsaro.android.net.BaseApiRequest;

/**
 * 经验详情：主评论及其全部子评论。首次请求还要带回同一知识下的经验id列表(nearly_comment_ids)和知识信息。
 */
public class ExpDetailRequest extends BaseApiRequest<ToolExpDetailResult> {

    public ExpDetailRequest(String commentId, boolean isFirst) {
        setMethod("yuerbao.forum.wiki.comment.children.list");
        addParam("comment_id", commentId);
        addParam("is_first", isFirst ? 1 : 0);
    }
}
