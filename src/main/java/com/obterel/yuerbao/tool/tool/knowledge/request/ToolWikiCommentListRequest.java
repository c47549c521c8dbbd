/*
 * Builds the API request that lists the comments of one wiki entry. The constructor sets the API
 * method name and then the wiki_id parameter, and the response is parsed as
 * ToolKnowledgeCommentReqResult.
 */
package com.obterel.yuerbao.tool.tool.knowledge.request;

import com.obterel.yuerbao.tool.tool.knowledge.model.ToolKnowledgeCommentReqResult;
import com.valsaro.android.frame.BaseApiRequest;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class ToolWikiCommentListRequest extends BaseApiRequest<ToolKnowledgeCommentReqResult>  {
    public static ChangeQuickRedirect changeQuickRedirect;

    public ToolWikiCommentListRequest(String wikiId) {
        setApiMethod("yuerbao.forum.wiki.comment.list");
        setWikiId(wikiId);
    }

    /**
     * Returns this so calls can be chained. When a Robust patch is installed, PatchProxy runs the
     * patched code and the body below is skipped.
     */
    public ToolWikiCommentListRequest setWikiId(String wikiId) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{wikiId}, this, changeQuickRedirect, false, 3962)) {
            return (ToolWikiCommentListRequest) PatchProxy.accessDispatch(new Object[]{wikiId}, this, changeQuickRedirect, false, 3962);
        }
        addParam("wiki_id", wikiId);
        return this;
    }
}
