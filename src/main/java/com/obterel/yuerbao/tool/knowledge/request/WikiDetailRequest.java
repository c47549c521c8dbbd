/*
 * Fetches the detail of one wiki entry. When the config flag "yuer_use_node_gateway" is on, the
 * base URL is replaced before the method is set; otherwise BaseApiRequest's default stays. The
 * api_v query parameter is added in every case.
 */
package com.obterel.yuerbao.tool.knowledge.request;

import com.obterel.yuerbao.config.ConfigManager;
import com.obterel.yuerbao.tool.knowledge.model.ToolKnowledgeDetailResult;
import com.valsaro.android.net.BaseApiRequest;

public class WikiDetailRequest extends BaseApiRequest<ToolKnowledgeDetailResult> {

    public WikiDetailRequest(String wikiId) {
        if (ConfigManager.getBoolean("yuer_use_node_gateway", false)) {
            this.setBaseUrl("http://m.parenting.example/ncm/app_node/api/route.html");
        }

        setMethod("yuerbao.forum.wiki.detail.get");
        setWikiId(wikiId);

        addQueryParam("api_v",5);
    }

    public WikiDetailRequest setWikiId(String wikiId) {
        addParam("wiki_id", wikiId);
        return this;
    }

}
