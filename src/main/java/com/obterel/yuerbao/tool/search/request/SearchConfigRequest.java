/*
 * Builds the request for the forum search configuration, sending the given source and a fixed API
 * version 6 as query parameters.
 */
package com.obterel.yuerbao.tool.search.request;

import com.obterel.yuerbao.tool.search.model.SearchConfig;
import com.valsaro.android.net.BaseApiRequest;

public class SearchConfigRequest extends BaseApiRequest<SearchConfig> {

    public SearchConfigRequest(String source) {
        setMethod("yuerbao.forum.search.config.get");
        addQueryParam("from_source", source);
        addQueryParam("api_v", 6);
    }
}
