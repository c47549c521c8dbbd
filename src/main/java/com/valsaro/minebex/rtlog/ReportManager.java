/*
 * Decodes a Base64 JSON envelope, stores one event record for each item whose type matches, and
 * uploads stored events in batches on the AsyncTask thread pool. reportEvent is the entry point;
 * after storing, it calls reportPending and then reportHistory. pendingBatch allows only one
 * backlog batch at a time: it is set before the task starts and cleared in onBatchSent once that
 * batch finally succeeds or is given up. A failed batch is resent after each delay in
 * retryIntervals, then its uploaded text is saved as a history row; reportHistory resends up to
 * two such rows per call and deletes each one that succeeds.
 */
package com.valsaro.minebex.rtlog;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valsaro.minebex.rtlog.bean.HistoryRecord;
import com.valsaro.minebex.rtlog.bean.ReportBatch;
import com.valsaro.minebex.rtlog.bean.ReportItem;
import com.valsaro.minebex.rtlog.bean.ReportRecord;
import com.valsaro.minebex.rtlog.bean.ResponseEnvelope;
import com.valsaro.minebex.rtlog.bean.ResponseItem;
import com.valsaro.minebex.rtlog.db.RtLogStore;
import com.valsaro.minebex.rtlog.strategy.ParamConverter;
import com.valsaro.minebex.rtlog.strategy.ParamsHandler;
import com.valsaro.minebex.rtlog.utils.RtLogger;
import com.valsaro.minebex.rtlog.utils.UrlMacroUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 日志上报器
 */
class ReportManager {

    // 一次上报的数据条数
    private int batchSize;
    // 重试间隔
    private long[] retryIntervals;
    /**
     * Read through getLastReportTime, which RtLog uses as the delay in ms before each reportEvent
     * runs.
     */
    private long lastReportTime;

    /**
     * Parses incoming JSON and serializes and escapes outgoing batches.
     */
    private ParamConverter serializer;
    /**
     * Performs every upload and records status marks; it also supplies the values used for macro
     * replacement.
     */
    private ReportClient reporter;
    /**
     * Local store holding pending event rows and history rows.
     */
    private RtLogStore database;
    /**
     * Applied in list order to each fresh common-params map.
     */
    private List<ParamsHandler> strategies;
    private Random random;
    /**
     * Optional; when it is null, logBatch does nothing.
     */
    private LogListener logListener;
    // 正在上报（含重试中）的积压数据批次
    private ReportBatch pendingBatch;

    /**
     * eventType must be non-null because it is compared with equals. Several items may match, and
     * each one gets its own stored record, optional extra upload and flush. Pending and history
     * uploads start once the envelope has items, even when none of them matched.
     */
    void reportEvent(String eventType, String content) {
        String eventJson = UrlMacroUtils.base64Decode(content);
        ResponseEnvelope event = null;
        try {
            // On a parse failure event stays null, so hasItems returns false and only history is
            // sent.
            event = serializer.parseValue(eventJson, ResponseEnvelope.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hasItems(event)) {
            for (ResponseItem item : event.data.items) {
                if (eventType.equals(item.eventType)) {
                    ReportRecord record = buildRecord(eventType, eventJson, item.paramKey);
                    // A negative id means the insert failed; a non-negative id means the record is
                    // stored for reportPending to pick up.
                    long _id = database.insertEvent(record);
                    RtLogger.debug("_id:" + _id + " eventType:" + eventType);
                    // 存储失败就执行快速上报
                    if (_id < 0) {
                        // The record is sent at once as a one-record batch that is not tracked by
                        // pendingBatch, so it never blocks backlog uploads.
                        reportRecord(record);
                        // 记录下数据库出错，到时录入日志
                        reporter.markStatus("DB_ERROR");
                    }
                    // 如果有附加上报
                    if (!TextUtils.isEmpty(item.extraEvent)) {
                        reportRawAsync(item.extraEvent);
                    }
                    reporter.flush();
                }
            }
            // 触发积压数据上报
            reportPending();
            // 触发历史数据上报
            reportHistory();
        } else {// 没有需要上报的事件，触发历史数据上报
            reportHistory();
        }
    }

    /**
     * Does nothing while a backlog batch is in flight, including while it waits for a retry. With
     * batchSize 20 and 45 stored rows, the first 20 in query order are sent now and the rest on
     * later calls.
     */
    private void reportPending() {
        if (pendingBatch != null)
            return;
        List<ReportRecord> list = database.queryEvents();
        if (list == null || list.isEmpty())
            return;
        if (list.size() > batchSize) {
            list = list.subList(0, batchSize);
        }
        Map<String, Object> common = buildCommonParams();
        ReportBatch batch = new ReportBatch(common, list);
        // Set before the task starts so a reportEvent that runs before this batch finishes does
        // not query and send the same rows again.
        pendingBatch = batch;
        new ReportBatchTask(batch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void reportRecord(ReportRecord singleton) {
        List<ReportRecord> list = new ArrayList<>();
        list.add(singleton);
        ReportBatch batch = new ReportBatch(buildCommonParams(), list);
        new ReportBatchTask(batch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts at most two history uploads per call, each in its own task, so they can run in
     * parallel.
     */
    private void reportHistory() {
        List<HistoryRecord> list = database.queryHistory();
        if (list == null || list.isEmpty())
            return;
        if (list.size() > 2) {
            list = list.subList(0, 2);
        }
        for (HistoryRecord record : list) {
            new HistoryReportTask(record).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Replaces macros in content using the reporter's common params and uploads the result on a
     * new thread. There is no retry or storage; an exception is only printed.
     */
    private void reportRawAsync(final String content) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String base64 = UrlMacroUtils.replaceMacros(content, reporter.getCommonParams());
                    boolean success = reporter.uploadContent(base64);
                    // 标识快速上报到达
                    reporter.markStatus("MZ_RP");
                    if (success) {
                        // 标识快速上报成功
                        reporter.markStatus("MZ_OK");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * retryIntervals[n] is the delay in ms before retry n+1. Once the count reaches the array
     * length, no retry is posted and this returns false. With {1000, 5000}: 1000 ms, then
     * 5000 ms, then stop.
     */
    private boolean scheduleRetry(final ReportBatch batch) {
        final int count = batch.getRetryCount();
        if (count < retryIntervals.length) {
            long delay = retryIntervals[count];
            // The count is raised before the post, so the next failure reads the next interval.
            batch.setRetryCount(count + 1);
            Scheduler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The retry fires on the Scheduler thread and starts a new task for the same
                    // batch object.
                    new ReportBatchTask(batch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }, delay);
            RtLogger.debug("report retry start: " + batch.getRetryCount() + ",Obj: " + batch.toString());
            return true;
        }
        return false;
    }

    /**
     * Returns a value from 0 to 99999998, because the bound of nextInt is exclusive. A new value
     * is passed with every upload.
     */
    private int nextRandomId() {
        return random.nextInt(99999999);
    }

    /**
     * Builds a new map on each call. If two strategies write the same key, the later one in the
     * list wins.
     */
    private Map<String, Object> buildCommonParams() {
        Map<String, Object> map = new HashMap<>();
        for (ParamsHandler strategy : strategies) {
            strategy.handleParams(map);
        }
        return map;
    }

    /**
     * True only when data is present, success is true and items is non-empty.
     */
    private boolean hasItems(ResponseEnvelope envelope) {
        if (envelope == null || envelope.data == null || !envelope.data.success) {
            return false;
        }
        if (envelope.data.items == null || envelope.data.items.length <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Parses the top-level JSON object and returns the string form of the value under key. A
     * missing key causes a NullPointerException, which is caught, so the result is "".
     */
    private String extractValue(String rawJsonStr, String key) {
        try {
            Map map = serializer.parseValue(rawJsonStr, Map.class);
            return map.get(key).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private ReportRecord buildRecord(String eventType, String rawJsonStr, String paramKey) {
        ReportRecord record = new ReportRecord();
        record.setType(eventType);
        // Stored as the decimal string of epoch milliseconds, for example "1700000000000".
        record.setTimestamp(System.currentTimeMillis() + "");
        record.setEventName(extractValue(rawJsonStr, paramKey));
        return record;
    }

    long getLastReportTime() {
        return lastReportTime;
    }

    /**
     * Builds one line per record in the form " ID: … TYPE: … TS: … EVENT: …", ending in a newline,
     * and passes the whole text in a single onLog call.
     */
    private void logBatch(ReportBatch batch) {
        if (logListener != null) {
            StringBuilder sb = new StringBuilder();
            for (ReportRecord record : batch.getEvents()) {
                String reportId = " ID: " + record.getId()
                        + " TYPE: " + record.getType()
                        + " TS: " + record.getTimestamp()
                        + " EVENT: " + record.getEventName();
                sb.append(reportId + "\n");
            }
            logListener.onLog(sb.toString());
        }
    }

    /**
     * Uploads one stored history row and deletes it only when the upload returns true.
     */
    private class HistoryReportTask extends AsyncTask<Void, Void, Boolean> {

        private final HistoryRecord record;

        private HistoryReportTask(HistoryRecord record) {
            this.record = record;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return sendRecord(params);
        }

        protected Boolean sendRecord(Void... params) {
            // Stays null if the upload throws; onRecordSent treats null like false, so the row is
            // kept for a later call.
            Boolean success = null;
            try {
                String content = record.getContent();
                RtLogger.debug("history reporting... " + content);
                // The stored content is sent as is, because it is already the escaped batch JSON.
                success = reporter.uploadHistory(content, nextRandomId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onRecordSent(aBoolean);
        }

        protected void onRecordSent(Boolean success) {
            super.onPostExecute(success);
            if (success != null && success) {
                database.deleteHistory(record);
                RtLogger.debug("report history success");
            }
        }
    }

    /**
     * Serializes a batch as a map with "common" and "event" keys, escapes it and uploads it;
     * onBatchSent then retries, saves the text to history, or deletes the events.
     */
    private class ReportBatchTask extends AsyncTask<Void, Void, Boolean> {
        private final ReportBatch batch;

        private ReportBatchTask(ReportBatch batch) {
            this.batch = batch;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return sendBatch(params);
        }

        protected Boolean sendBatch(Void... params) {
            Boolean success = null;
            try {
                Map<String, Object> content = new HashMap<>();
                content.put("common", batch.getCommon());
                List<ReportRecord> events = batch.getEvents();
                List<ReportItem> items = new ArrayList<>();
                for (ReportRecord record : events) {
                    // Each item carries type, eventName and timestamp; the store id is not sent.
                    items.add(new ReportItem(record));
                }
                content.put("event", items);
                String json = serializer.serialize(content);
                RtLogger.debug("content reporting... " + json);
                json = serializer.escape(json);
                // Set on every attempt, so if the last retry fails, history gets exactly the text
                // that was uploaded.
                batch.setBatchId(json);
                success = reporter.uploadHistory(json, nextRandomId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onBatchSent(aBoolean);
        }

        protected void onBatchSent(Boolean success) {
            super.onPostExecute(success);
            // Starts at 0 so the success path deletes the events. On failure they are kept while a
            // retry is pending, then deleted only if the history insert returned a non-negative id.
            long _id = 0;
            // On success the batch is logged, and the rows are deleted because _id stays 0.
            if (success != null && success) {
                // 回调
                logBatch(batch);
                RtLogger.debug("report success");
            } else {
                RtLogger.debug("report fail");
                // The retry resends this same batch object; its content goes to history only
                // after the last retry fails.
                if (scheduleRetry(batch)) {
                    return;
                }
                // If this insert fails and returns a negative id, the events stay in the store,
                // and reportPending will send them again.
                _id = database.insertHistory(batch.getBatchId());
            }
            if (_id >= 0) {
                database.deleteEvents(batch.getEvents());
            }
            // Only the backlog batch frees the slot; one-record batches from reportRecord never
            // equal pendingBatch.
            if (batch == pendingBatch) {
                pendingBatch = null;
            }
        }
    }

}
