/*
 * Builds the API call that fetches one comment's children as a ToolExpDetailResult, keyed by the
 * comment_id parameter.
 */
package com.obterel.yuerbao.tool.tool.exp.request;

import com.obterel.yuerbao.tool.tool.exp.model.ToolExpDetailResult;
import com.valsaro.android.frame.BaseApiRequest;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class ToolExpDetailRequest extends BaseApiRequest<ToolExpDetailResult> {
    public static ChangeQuickRedirect changeQuickRedirect;

    public ToolExpDetailRequest(String commentId) {
        setApiMethod("yuerbao.forum.wiki.comment.children.list");
        // A page size of Integer.MAX_VALUE asks for all children in a single page instead of
        // paging through them.
        setPageSize(Integer.MAX_VALUE);
        setCommentId(commentId);
    }

    public ToolExpDetailRequest setCommentId(String commentId) {
        // If a redirect supports key 3738, the request it returns is used and the parameter below
        // is not added here.
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{commentId}, this,
                changeQuickRedirect, false, 3738)) {
            return (ToolExpDetailRequest) PatchProxy.accessDispatch(new Object[]{commentId}, this,
                    changeQuickRedirect, false, 3738);
        }
        addParam("comment_id", commentId);
        return this;
    }
}
