/*
 * Singleton entry point: log checks its input and posts ReportManager.reportEvent onto the
 * Scheduler background thread, after a delay taken from getLastReportTime. Calls are ignored while
 * reportManager or scheduler is null.
 */
package com.valsaro.minebex.rtlog;

import android.text.TextUtils;

public class RtLog {

    private ReportManager reportManager;
    private Scheduler scheduler;

    private RtLog() {
    }

    public static RtLog getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns without doing anything if the type or the content is empty.
     */
    public void log(final String eventType, final String content) {
        if (!isReady(eventType))
            return;
        if (TextUtils.isEmpty(content))
            return;
        scheduler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportManager.reportEvent(eventType, content);
            }
        }, reportManager.getLastReportTime());
    }

    private boolean isReady(String eventType) {
        return reportManager != null && scheduler != null && !TextUtils.isEmpty(eventType);
    }

    /**
     * INSTANCE is created when getInstance first loads this class.
     */
    private static class Holder {
        private static RtLog INSTANCE = new RtLog();
    }
}
