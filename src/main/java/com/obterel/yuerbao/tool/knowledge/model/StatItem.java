/*
 * Statistic list entry holding a type code, a count and an optional extra value, and reporting
 * TYPE_DEVIDER_STAT as its UI type.
 */
package com.obterel.yuerbao.tool.knowledge.model;

/**
 * 统计条目
 */
public class StatItem implements UiTyped {

    public int type;
    public int count;
    public int extra;

    @Override
    public int getUIType() {
        return UiTyped.TYPE_DEVIDER_STAT;
    }

    /**
     * The two-argument form leaves extra at its default of 0.
     */
    public StatItem(int type, int count) {
        this.type = type;
        this.count = count;
    }

    public StatItem(int type, int count, int extra){
        this.type = type;
        this.count = count;
        this.extra = extra;
    }
}
