package com.minebex.common.analyse;

import android.app.Activity;

import java.util.Map;

/**
 * Tracking entry points. AnalyseAgent implements them by queuing the work onto the shared analyse
 * thread.
 */
public interface AnalyseTracker {

    /**
     * Sets an activity as the current activity.
     *
     * @param activity The activity being monitored.
     */
    void activityStart(Activity activity);

    /**
     * Tracks the start of a page.
     *
     * @param pageName The name of the page.
     */
    void pageStart(String pageName);

    /**
     * Tracks the end of a page started with {@link #pageStart(String)}.
     *
     * @param pageName The name of the page.
     */
    void pageEnd(String pageName);

    /**
     * @param activity The activity that has stopped.
     */
    void activityStop(Activity activity);

    /**
     * Records an "event_click" event. Its kv also carries the given category under "e_name".
     */
    void eventClick(final String eventCategory, final Map<String, Object> kv);

    /**
     * Same as eventClick with no extra attributes.
     */
    void simpleEventClick(String eventCategory);

    /**
     * 自定义 event
     * @param eventName 事件名
     * @param kv        事件属性
     * @param location  坐标
     */
    void trackEventWithLoc(String eventName, Map<String, Object> kv, String location);

    /**
     * 自定义 event
     * @param eventName 事件名
     * @param kv        事件属性
     */
    void trackEvent(String eventName, Map<String, Object> kv);
}
