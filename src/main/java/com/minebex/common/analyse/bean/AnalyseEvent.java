/*
 * Holds one analytics event: an id, timestamp, name, category, duration and a free-form extra
 * string. The id and duration can be set only through the full constructor; the other fields can
 * be changed later.
 */
package com.minebex.common.analyse.bean;

public class AnalyseEvent {
    private long id;
    private long timestamp;
    private String eventName;
    private String eventCategory;
    private long duration;
    private String extra;

    public AnalyseEvent() {
    }

    /**
     * The parameter order differs from the field order: category comes third and extra fourth,
     * while timestamp and duration come last.
     */
    public AnalyseEvent(long id, String eventName, String category, String extra, long timestamp, long duration) {
        this.id = id;
        this.eventName = eventName;
        this.eventCategory = category;
        this.timestamp = timestamp;
        this.duration = duration;
        this.extra = extra;
    }

    public long getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventCategory() {
        return eventCategory;
    }

    public void setEventCategory(String eventCategory) {
        this.eventCategory = eventCategory;
    }

    public long getDuration() {
        return duration;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
