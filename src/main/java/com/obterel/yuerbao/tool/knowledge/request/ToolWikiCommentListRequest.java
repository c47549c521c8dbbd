/*
 * Builds a call to the wiki comment list API for one wiki, decoded into
 * ToolKnowledgeCommentReqResult. The constructor adds wiki_id through setWikiId, which returns
 * this for chaining.
 */
package com.obterel.yuerbao.tool.knowledge.request;

import com.obterel.yuerbao.tool.knowledge.model.ToolKnowledgeCommentReqResult;
import com.valsaro.android.net.BaseApiRequest;

/**
 * 获取wiki的评论列表
 */
public class ToolWikiCommentListRequest extends BaseApiRequest<ToolKnowledgeCommentReqResult> {

    public ToolWikiCommentListRequest(String wikiId) {
        this.setApiMethod("yuerbao.forum.wiki.comment.list");
        this.setWikiId(wikiId);
    }

    public ToolWikiCommentListRequest setWikiId(String wikiId) {
        this.addParam("wiki_id", wikiId);
        return this;
    }
}
