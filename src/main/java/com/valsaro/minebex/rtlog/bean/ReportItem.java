/*
 * Shape of one event in an upload: the constructor copies type, eventName and timestamp, and
 * leaves out the store id. A null record gives all-null fields.
 */
package com.valsaro.minebex.rtlog.bean;

/**
 * 事件追踪
 */
public class ReportItem {

    private String type;

    private String eventName;

    private String timestamp;

    public ReportItem(ReportRecord record) {
        if (record != null) {
            type = record.getType();
            eventName = record.getEventName();
            timestamp = record.getTimestamp();
        }
    }

}
