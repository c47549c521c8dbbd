/*
 * JSON-facing form of a stored event, used in the events list of an upload payload. It parses the
 * stored kv JSON back into a map and keeps the event type, timestamp and sequence. A kv string
 * that is empty or fails to parse becomes an empty map, never null.
 */
package com.minebex.common.analyse;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.minebex.common.analyse.bean.AnalyseEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * 对外接口，走 json serialize
 */
@Keep
public class EventWrapper {
    private String eventType;
    private Map<String, Object> kv;
    private long seq;
    private long ts;

    public EventWrapper(AnalyseEvent event) {
        setEventType(event.getEventName());
        String eventCategory = event.getEventCategory();
        if (!TextUtils.isEmpty(eventCategory)){
            // A parse result that is not a Map throws ClassCastException at the cast and also ends
            // as an empty map.
            try {
                //noinspection unchecked
                setKv((Map<String, Object>) PlainJsonParser.parse(eventCategory));
            } catch (Exception e) {
                setKv(null);
            }
        } else {
            setKv(null);
        }
        setTm(event.getTimestamp());
        // seq comes from getDuration, the same value UploadTask logs.
        setSeq(event.getDuration());
    }

    public long getTm() {
        return ts;
    }

    public void setTm(long tm) {
        ts = tm;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String t) {
        eventType = t;
    }

    /**
     * Copies into a fresh HashMap, so later changes to the argument do not reach the wrapper.
     */
    public void setKv(Map<String, Object> kv) {
        this.kv = new HashMap<>();
        if (kv != null) {
            this.kv.putAll(kv);
        }
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public Map<String, Object> getKv() {
        return kv;
    }
}
