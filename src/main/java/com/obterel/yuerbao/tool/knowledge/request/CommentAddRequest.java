/*
 * Builds the API call that posts a comment on a wiki entry and returns a
 * ToolAddKnowledgeCommentResult. The constructor fixes the method name and request type and adds
 * the wiki, parent and content params. Images are optional and are added afterwards through the
 * chained setImages.
 */
package com.obterel.yuerbao.tool.knowledge.request;

import com.obterel.yuerbao.tool.knowledge.model.ToolAddKnowledgeCommentResult;
import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.utils.GsonUtils;

import java.util.List;

public class CommentAddRequest extends BaseApiRequest<ToolAddKnowledgeCommentResult> {

    public CommentAddRequest(String wikiId, String content, String parentId) {
        setMethod("yuerbao.forum.wiki.comment.add");
        setRequestType(2147483646);
        setWikiId(wikiId);
        setParentId(parentId);
        setContent(content);
    }

    public CommentAddRequest setWikiId(String wikiId) {
        addParam("wiki_id", wikiId);
        return this;
    }

    public CommentAddRequest setParentId(String parentId) {
        addParam("parent_id", parentId);
        return this;
    }

    public CommentAddRequest setContent(String content) {
        addParam("content", content);
        return this;
    }

    public CommentAddRequest setImages(List<String> images) {
        // Images travel as one JSON array string under "imgs". A null or empty list adds no param
        // at all, so the request then carries no "imgs" key.
        if (images != null && !images.isEmpty()) {
            addParam("imgs", GsonUtils.toJson(images));
        }
        return this;
    }

}
