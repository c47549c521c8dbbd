/*
 * One upload text that failed its last retry, kept with its row id so deleteHistory can remove it
 * after a successful resend.
 */
package com.valsaro.minebex.rtlog.bean;

/**
 * 失败的内容
 */
public class HistoryRecord {

    private long id;
    private String content;

    public HistoryRecord(long id, String content) {
        this.id = id;
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
