/*
 * Paged search request that adds only the keyword parameter; setKeyword returns the request itself
 * so calls can be chained.
 */
package com.obterel.yuerbao.tool.search.request;

import com.obterel.yuerbao.tool.search.model.SearchResult;
import com.valsaro.android.loader.PageRequest;

/**
 * 搜索接口
 */
public class SearchRequest extends PageRequest<SearchResult> {

    public SearchRequest setKeyword(String keyword) {
        addParam("keyword", keyword);
        return this;
    }

}
