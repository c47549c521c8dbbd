/*
 * One reporting instruction: which event type it applies to, which top-level field gives the event
 * name, and optional extra content to upload.
 */
package com.valsaro.minebex.rtlog.bean;

/**
 * 每个上报事件的内容
 */
public class ResponseItem {

    // 服务器需要捎带哪个字段过来
    public String paramKey;

    /**
     * Matched against the logged event type with a case-sensitive equals.
     */
    public String eventType;

    // 附加上报的内容
    public String extraEvent;

}
