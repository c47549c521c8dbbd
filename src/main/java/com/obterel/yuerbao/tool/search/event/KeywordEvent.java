/*
 * Carries a keyword that SearchResultFragment stores and passes to its visible tab.
 */
package com.obterel.yuerbao.tool.search.event;

public class KeywordEvent {
    public String keyword;

    public KeywordEvent(String keyword) {
        this.keyword = keyword;
    }
}
