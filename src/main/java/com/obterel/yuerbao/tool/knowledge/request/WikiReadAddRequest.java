/*
 * Reports one wiki entry as read, with the same request type value as the like and share requests,
 * and reads the reply as MarkWikiReadModel.
 */
package com.obterel.yuerbao.tool.knowledge.request;

import com.obterel.yuerbao.tool.knowledge.model.MarkWikiReadModel;
import com.valsaro.android.net.BaseApiRequest;

public class WikiReadAddRequest extends BaseApiRequest<MarkWikiReadModel> {
    public WikiReadAddRequest(String wikiId) {
        setMethod("yuerbao.forum.wiki.read.add");
        setRequestType(2147483646);
        addParam("wiki_id", wikiId);
    }
}
