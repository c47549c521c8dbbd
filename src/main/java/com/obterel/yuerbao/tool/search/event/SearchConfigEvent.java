/*
 * Wraps a SearchConfig; SearchHotWordFragment takes its hot keywords and shows them in the keyword
 * list.
 */
package com.obterel.yuerbao.tool.search.event;

import com.obterel.yuerbao.tool.search.model.SearchConfig;

public class SearchConfigEvent {
    public SearchConfig config;

    public SearchConfigEvent(SearchConfig config) {
        this.config = config;
    }
}
