/*
 * Title list entry pairing display text with an integer level, both public and mutable, and
 * reporting the title UI type.
 */
package com.obterel.yuerbao.tool.knowledge.model;

/**
 * 标题条目
 */
public class TitleItem implements UiTyped {
    public String text;
    public int level;

    @Override
    public int getUIType() {
        return UiTyped.TYPE_TITLE_ITEM;
    }

    public TitleItem(String text, int level) {
        this.text = text;
        this.level = level;
    }
}
