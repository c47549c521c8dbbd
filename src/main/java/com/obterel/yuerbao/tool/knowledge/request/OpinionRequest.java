/*
 * Sends an opinion on a wiki entry, passing the opinion type and action through as int params
 * without any check, and reads the reply as UpdateKnowledgeOpinionResult.
 */
package com.obterel.yuerbao.tool.knowledge.request;

import com.obterel.yuerbao.tool.knowledge.model.UpdateKnowledgeOpinionResult;
import com.valsaro.android.net.BaseApiRequest;

public class OpinionRequest extends BaseApiRequest<UpdateKnowledgeOpinionResult> {

    public OpinionRequest(String wikiId, int opinionType, int action) {
        setRequestType(2147483646);
        setMethod("yuerbao.forum.wiki.opinion");
        addParam("wiki_id", wikiId);
        addParam("opinion_type", opinionType);
        addParam("action", action);
    }

}
