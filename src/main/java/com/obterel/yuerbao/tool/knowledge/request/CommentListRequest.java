/*
 * Paged request that lists the comments of one wiki entry. KnowledgeAllExpActivity's
 * RecyclerPageLoader creates it through createRequest, and unlike most requests here it sets no
 * request type.
 */
package com.obterel.yuerbao.tool.knowledge.request;

import com.obterel.yuerbao.tool.knowledge.model.ToolKnowledgeCommentReqResult;
import com.valsaro.android.loader.PageRequest;

public class CommentListRequest extends PageRequest<ToolKnowledgeCommentReqResult> {

    public CommentListRequest(String wikiId) {
        setMethod("yuerbao.forum.wiki.comment.list");
        setWikiId(wikiId);
    }

    public CommentListRequest setWikiId(String wikiId) {
        addParam("wiki_id", wikiId);
        return this;
    }
}
