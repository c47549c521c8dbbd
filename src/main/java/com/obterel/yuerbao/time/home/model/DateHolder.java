/*
 * Holds only a timestamp, so it can be passed wherever a Dated value is needed.
 */
package com.obterel.yuerbao.time.home.model;

/**
 * 仅有时间的数据
 *
 */
public class DateHolder implements Dated {
    private long date;

    @Override
    public long getDate() {
        return date;
    }

    /**
     * 返回自身以便链式调用
     */
    public Dated setDate(long date) {
        this.date = date;
        return this;
    }
}
