/*
 * Carries the keyword a user tapped, posted on EventBus by the keyword adapter.
 */
package com.obterel.yuerbao.tool.search.event;

/**
 * 关键词点击事件
 */

public class KeywordClickEvent {
    public String keyword;

    public KeywordClickEvent(String keyword) {
        this.keyword = keyword;
    }
}
