/*
 * Singleton facade that takes lifecycle and event calls from any thread and forwards each one to
 * an AnalyseManager by posting it onto the shared BackgroundHandler thread. Because of this, all
 * manager state is touched on that one thread. init must run before any tracking call, since
 * manager and executor stay null until then. The page and click helpers build a small key-value
 * map and pass it to trackEventWithLoc. That method also mirrors click payloads to RtLog
 * synchronously on the caller's thread.
 */
package com.minebex.common.analyse;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valsaro.minebex.rtlog.RtLog;

import java.util.HashMap;
import java.util.Map;

public class AnalyseAgent implements AnalyseTracker {

    /**
     * AnalyseManager reads this in two ways: it starts an upload when the stored-event count goes
     * above it, and no single request sends more events than it.
     */
    public static int maxEvents = 100;
    /**
     * When true, a successful upload's cleanup runs directly in AsyncTask.onPostExecute on the
     * main thread; when false, that cleanup is posted to the background thread instead.
     */
    public static boolean uiThreadUpload = true;

    private static AnalyseAgent instance;
    private AnalyseManager manager;
    private BackgroundHandler executor;

    /**
     * Creates the singleton lazily under the class lock; peekInstance returns it without creating
     * it, so peekInstance gives null before the first getInstance.
     */
    public synchronized static AnalyseAgent getInstance() {
        if (instance == null) {
            instance = new AnalyseAgent();
        }
        return instance;
    }

    /**
     * Calling this again replaces the manager, which drops its listener, activity count and
     * pending upload.
     */
    public void init(Context context, AnalyseConfig config) {
        manager = new AnalyseManager(context, config);
        executor = BackgroundHandler.getInstance();
    }

    public static AnalyseTracker peekInstance() {
        return instance;
    }

    public void setListener(LogListener listener) {
        manager.listener = listener;
    }

    public LogListener getListener() {
        return manager.listener;
    }

    @Override
    public void activityStart(final Activity activity) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                manager.activityStart(activity);
            }
        });
    }

    @Override
    public void activityStop(final Activity activity) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                manager.activityStop(activity);
            }
        });
    }


    /**
     * Acts only for event_click and ad_click whose item_track_data value is a String, and runs on
     * the calling thread before the event is queued.
     */
    private void reportClickData(String event, Map<String, Object> kv){
        if (kv != null && ("event_click".equals(event) || "ad_click".equals(event))){
            Object track_data = kv.get("item_track_data");
            if (track_data instanceof String){
                RtLog.getInstance().log(event, track_data.toString());
            }
        }
    }

    @Override
    public void trackEvent(String eventCategory, Map<String, Object> kv) {
        trackEventWithLoc(eventCategory, kv, null);
    }

    @Override
    public void trackEventWithLoc(final String eventCategory, final Map<String, Object> kv, final String location) {
        // Null or empty names are dropped before anything is mirrored or queued.
        if (TextUtils.isEmpty(eventCategory)) {
            return;
        }
        reportClickData(eventCategory, kv);
        executor.post(new Runnable() {
            @Override
            public void run() {
                manager.trackEventWithLoc(eventCategory, kv, location);
            }
        });
    }

    @Override
    public void pageStart(String pageName) {
        Map<String, Object> kv = new HashMap<>();
        kv.put("page", pageName);
        trackEvent("page_start", kv);
    }

    @Override
    public void pageEnd(String pageName) {
        Map<String, Object> kv = new HashMap<>();
        kv.put("page", pageName);
        trackEvent("page_end", kv);
    }

    /**
     * e_name is put first, so an e_name key in the caller's kv overrides it; the caller's map is
     * copied rather than modified.
     */
    public void eventClick(final String eventCategory, final Map<String, Object> kv) {
        Map<String, Object> kvCopy = new HashMap<>();
        kvCopy.put("e_name", eventCategory);
        if (kv != null) {
            kvCopy.putAll(kv);
        }
        trackEvent("event_click", kvCopy);
    }

    @Override
    public void simpleEventClick(String eventCategory) {
        eventClick(eventCategory, null);
    }
}
