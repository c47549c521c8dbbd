/*
 * Dated timeline entry carrying a title, content text and a count in public fields, with a setDate
 * that supports chaining.
 */
package com.obterel.yuerbao.time.home.model;

/**
 * 带标题、内容和数量的日期数据
 */
public class TimelineItem implements Dated {
    public long date;
    public String title;
    public String content;
    public int count;

    /**
     * cnt fills content, not count; count comes from the last argument.
     */
    public TimelineItem(long date, String title, String cnt, int count) {
        this.date = date;
        this.title = title;
        this.content = cnt;
        this.count = count;
    }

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
