/*
 * Holds the common params and the event records for one upload, plus the retry count and the
 * serialized text. The getters return empty collections instead of null, so serialization and
 * deleteEvents never receive null.
 */
package com.valsaro.minebex.rtlog.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportBatch {

    // 公参
    private Map<String, Object> common;

    // 上报事件
    private List<ReportRecord> events;

    public ReportBatch(Map<String, Object> common, List<ReportRecord> events) {
        this.common = common;
        this.events = events;
    }

    // 失败次数
    private int retryCount;

    // 编码后的上报内容
    private String batchId;

    public Map<String, Object> getCommon() {
        if (common == null) {
            common = new HashMap<>();
        }
        return common;
    }

    public List<ReportRecord> getEvents() {
        if (events == null) {
            events = new ArrayList<>();
        }
        return events;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }
}
