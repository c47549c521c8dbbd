/*
 * One event row. The four-argument constructor fills in the store id; newly built records keep id
 * 0 until they are read back from the store.
 */
package com.valsaro.minebex.rtlog.bean;

/**
 * 上报事件记录
 */
public class ReportRecord {

    /**
     * Printed by logBatch; ReportItem does not copy it into uploads.
     */
    private long id;
    private String type;
    private String eventName;
    /**
     * Decimal string of epoch milliseconds.
     */
    private String timestamp;

    public ReportRecord() {
    }

    public ReportRecord(long id, String type, String eventName, String timestamp) {
        this.id = id;
        this.type = type;
        this.eventName = eventName;
        this.timestamp = timestamp;
    }

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
