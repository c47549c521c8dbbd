/*
 * List entry carrying one public, mutable count, and reporting the count-row code through UiTyped
 * so consumers can tell it apart.
 */
package com.obterel.yuerbao.tool.knowledge.model;

/**
 * 显示数量的条目
 */
public class CountItem implements UiTyped {
    public int count;

    @Override
    public int getUIType() {
        return UiTyped.TYPE_COUNT_ITEM;
    }

    public CountItem(int count) {
        this.count = count;
    }
}
