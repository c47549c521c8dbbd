/*
 * Turns tracked events into stored rows and batched uploads, all on the BackgroundHandler thread.
 * Each event is serialized, run through the filter chain and saved in EventStore. An upload starts
 * when a filter asks for one or when the store holds more than AnalyseAgent.maxEvents rows.
 * activityStart and activityStop count started activities to emit sys_start, sys_stop or sys_out,
 * and they record the launch source in preferences. That source, together with all enricher
 * fields, forms the header sent with each batch. Uploads run one at a time through UploadTask,
 * while the uploading flag and pendingFlush hold at most one follow-up.
 */
package com.minebex.common.analyse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.minebex.common.analyse.bean.AnalyseEvent;
import com.minebex.common.analyse.strategy.EventCodec;
import com.minebex.common.analyse.strategy.EventFilter;
import com.minebex.common.analyse.strategy.EventMarker;
import com.minebex.common.analyse.strategy.KeyProvider;
import com.minebex.common.analyse.strategy.ParamsEnricher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AnalyseManager {
    /**
     * Set through AnalyseAgent; it receives a name:kv line for every tracked event.
     */
    protected LogListener listener;
    /**
     * While this is true, uploadEvents only records a retry in pendingFlush instead of sending.
     */
    private boolean uploading;
    /**
     * Started activities minus stopped ones; a value of 0 means the app is coming from the
     * background or going to it.
     */
    private int activityCount;
    private EventStore eventStore;
    private Context appContext;
    private EventCodec transport;
    private AnalyseConfig config;
    private SharedPreferences prefs;
    private PageTrackable pageTrackable;
    private List<ParamsEnricher> paramProviders = new ArrayList<>();
    private List<EventFilter> eventFilters = new ArrayList<>();
    /**
     * Holds at most one deferred upload, and a later assignment replaces an earlier one; only a
     * successful onPostExecute posts it.
     */
    private Runnable pendingFlush;
    private EventMarker sampler;

    /**
     * DeviceInfoProvider is added before the config enrichers, so an enricher that puts the same
     * key overrides the device field.
     */
    public AnalyseManager(Context context, AnalyseConfig config) {
        appContext = context.getApplicationContext();
        this.config = config;
        transport = config.getTransport();
        paramProviders.add(new DeviceInfoProvider(context));
        if (config.getParamProviders() != null) {
            paramProviders.addAll(config.getParamProviders());
        }
        if (config.getEventFilters() != null) {
            eventFilters.addAll(config.getEventFilters());
        }
        // Appended after the config filters; because the loop stops at the first true, this order
        // only decides which filters get called.
        eventFilters.add(new ImmediateFlushFilter());
        eventStore = new EventStore(context);
        prefs = PrefsUtils.getPrefs(context);
        sampler = config.getSampleStrategy();
    }

    /**
     * A deep-link Uri with a source query parameter overrides the launcher or recent source. If a
     * different non-empty source was stored before, pending events are first flushed under the old
     * source's header, and only then is the new source saved.
     */
    public void activityStart(Activity activity) {
        boolean overrideLaunch = false;
        Intent intent = activity.getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                // source_orig keeps the full Uri even when the Uri has no source parameter.
                PrefsUtils.apply(prefs.edit().putString("source_orig", uri.toString()));
                if (uri.getQueryParameter("source") != null) {
                    overrideLaunch = true;
                    String source = uri.getQueryParameter("source");
                    String sourceDetail = uri.toString();
                    String oldSource = prefs.getString("source", "");
                    if (!TextUtils.isEmpty(oldSource) && !oldSource.equals(source)) {
                        String oldSourceDetail = prefs.getString("source_detail", "");
                        String payloadJson = transport.serialize(buildSourceParams(oldSource, oldSourceDetail));
                        uploadEvents(payloadJson);
                    }
                    PrefsUtils.apply(prefs.edit().putString("source", source).putString("source_detail", sourceDetail));
                    // sys_start is emitted only for the first activity; a deep link into an app
                    // that is already running just switches the source.
                    if (activityCount == 0) {
                        trackEventWithLoc("sys_start", null, null);
                    }
                }
            }
        }
        if (activityCount == 0 && !overrideLaunch) {
            String source;
            // Example: a cold start from the launcher lacks the
            // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY bit and gives source launcher, while reopening
            // from the recents list sets the bit and gives recent.
            if (intent == null || (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
                source = "launcher";
            } else {
                // startApp from recent task
                source = "recent";
            }
            // Clears the detail and the original Uri so that values from an earlier deep link do
            // not carry into this session.
            PrefsUtils.apply(prefs.edit()
                    .putString("source", source)
                    .putString("source_detail", "")
                    .putString("source_orig", ""));
            trackEventWithLoc("sys_start", null, null);
        }
        if (activity instanceof PageTrackable) {
            pageTrackable = (PageTrackable) activity;
        }
        // Incremented last so that the activityCount == 0 checks above see the count from before
        // this activity started.
        ++activityCount;
    }

    /**
     * When the count falls to 0, the app is going to the background. The event is then sys_out,
     * typed with the activity's key, if the activity is a KeyProvider with a non-empty key;
     * otherwise it is sys_stop, which ImmediateFlushFilter turns into an immediate upload.
     */
    public void activityStop(Activity activity) {
        --activityCount;
        pageTrackable = null;
        if (activityCount == 0) {
            if (activity instanceof KeyProvider) {
                String type = ((KeyProvider) activity).getKey();
                if (!TextUtils.isEmpty(type)) {
                    Map<String, Object> kv = new HashMap<>();
                    kv.put("type", type);
                    trackEventWithLoc("sys_out", kv, null);
                    return;
                }
            }
            trackEventWithLoc("sys_stop", null, null);
        }
    }

    /**
     * The kv map is serialized with the codec into the event's category field, and a null or empty
     * map stores an empty string. pageName becomes the event's extra, which uploadEvents later
     * uses to split batches.
     */
    public void trackEventWithLoc(final String eventCategory, final Map<String, Object> kv, String pageName) {
        AnalyseEvent event = new AnalyseEvent();
        event.setEventName(eventCategory);
        event.setTimestamp(System.currentTimeMillis());
        if (kv != null && !kv.isEmpty()) {
            event.setEventCategory(transport.serialize(kv));
        } else {
            event.setEventCategory("");
        }
        if (pageName == null) {
            pageName = "";
        }
        event.setExtra(pageName);

        if (listener != null) {
            listener.onLog(eventCategory + ":" + event.getEventCategory());
        }

        boolean need_upload = false;
        for (EventFilter eventFilter : eventFilters) {
            need_upload = eventFilter.accept(event);
            if (need_upload) {
                break;
            }
        }

        // The event is saved whether or not a filter asked for an upload, so the upload below
        // includes it.
        long seq = eventStore.saveEvent(event);
        Log.d("analyse", "seq:" + seq + " " + eventCategory + " " + event.getEventCategory());

        // Example: with maxEvents at 100, the 101st stored row triggers an upload even when no
        // filter asked for one.
        if (need_upload || eventStore.countEvents() > AnalyseAgent.maxEvents) {
            uploadPending();
        }
    }

    /**
     * Builds the header from the source stored now; the deep-link path in activityStart instead
     * builds it from the previous source.
     */
    private void uploadPending() {
        String sourceKey = prefs.getString("source", "");
        String sourceDetail = prefs.getString("source_detail", "");
        uploadEvents(transport.serialize(buildSourceParams(sourceKey, sourceDetail)));
    }

    /**
     * Sends one batch: the stored rows in query order, capped at maxEvents, then cut at the first
     * row whose extra differs from the first row's extra. Example: extras a,a,b,b send only the
     * first two rows and set hasMore, so a follow-up sends b,b after this batch succeeds.
     */
    private void uploadEvents(final String payloadJson) {
        if (uploading) {
            pendingFlush = new Runnable() {
                @Override
                public void run() {
                    uploadEvents(payloadJson);
                }
            };
            return;
        }
        List<AnalyseEvent> events = eventStore.loadEvents();
        // When nothing is stored, nothing is sent and no follow-up is queued.
        if (events.isEmpty()) {
            return;
        }
        boolean hasMore = false;
        if (events.size() > AnalyseAgent.maxEvents) {
            events = events.subList(0, AnalyseAgent.maxEvents);
            hasMore = true;
        }
        int end = -1;
        // The first row's extra becomes the batch key, which is passed to UploadTask as signKey
        // for parseResponseCode.
        String sourceKey = events.get(0).getExtra();
        for (int i = 1; i < events.size(); i++) {
            AnalyseEvent event = events.get(i);
            if (!TextUtils.equals(event.getExtra(), sourceKey)) {
                end = i;
                break;
            }
        }
        if (end != -1) {
            events = events.subList(0, end);
            hasMore = true;
        }

        if (!events.isEmpty()) {
            new UploadTask(payloadJson, events, sourceKey).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Cleared in onPostExecute once the send has finished, whatever its result.
            uploading = true;
        }
        // The follow-up reuses the same header JSON, and it runs only when a successful
        // onPostExecute posts pendingFlush.
        if (hasMore) {
            pendingFlush = new Runnable() {
                @Override
                public void run() {
                    uploadEvents(payloadJson);
                }
            };
        }
    }

    /**
     * Enrichers fill the map first, then source and source_detail are put last, so they win over
     * any enricher key of the same name; a null detail leaves that key out.
     */
    private Map<String, Object> buildSourceParams(String sourceKey, String sourceDetail) {
        Map<String, Object> params = new HashMap<>();
        for (ParamsEnricher paramsEnricher : paramProviders) {
            paramsEnricher.enrich(params);
        }
        params.put("source", sourceKey);
        if (sourceDetail != null) {
            params.put("source_detail", sourceDetail);
        }
        return params;
    }

    /**
     * Sends one batch on the AsyncTask thread pool. The constructor merges the events into the
     * header map, doInBackground serializes and sends it, and onPostExecute deletes the sent rows
     * only on success and clears the uploading flag.
     */
    private class UploadTask extends AsyncTask<Void, Void, String> {
        private final List<AnalyseEvent> events;
        private final String signKey;
        /**
         * The getDuration values of the batch joined with commas; used only in log lines.
         */
        private String eventIds;
        private Map<String, Object> payload;

        public UploadTask(String payloadJson, List<AnalyseEvent> events, String signKey) {
            super();
            this.signKey = signKey;
            this.events = events;

            //noinspection unchecked
            payload = (Map<String, Object>) PlainJsonParser.parse(payloadJson);
            // If the header JSON does not parse to a map, payload stays null, and serializePayload
            // then yields null.
            if (payload != null) {
                List<EventWrapper> wrappers = new ArrayList<>();
                for (AnalyseEvent event : events) {
                    wrappers.add(new EventWrapper(event));
                }
                payload.put("events", wrappers);
            }

            StringBuilder sb = new StringBuilder();
            for (AnalyseEvent event : this.events) {
                sb.append(event.getDuration() + ",");
            }
            eventIds = sb.toString();
            Log.d("analyse", "report:" + eventIds);
        }

        /**
         * Never throws: an empty response, an exception or any code other than 200 all end in
         * resultOnCode returning the sent JSON.
         */
        @Override
        protected String doInBackground(Void... none) {
            try {
                // A failure while gathering hosts is ignored, so the batch is still sent, just
                // without hosts.
                attachHosts();
            } catch (Exception e) {
            }
            String payloadJson = serializePayload();
            String response = null;
            try {
                // The string returned by the codec's encrypt call is treated as the server
                // response, and an empty string counts as code 0.
                response = transport.encrypt(payloadJson);
                if (TextUtils.isEmpty(response)) {
                    return resultOnCode(payloadJson, 0);
                } else {
                    Log.d("upload-analyse", payloadJson);
                    // The send succeeds only when parseResponseCode returns exactly 200.
                    int code = config.parseResponseCode(response, signKey);
                    return resultOnCode(payloadJson, code);
                }
            } catch (Exception e) {
                return resultOnCode(payloadJson, 0);
            }
        }

        /**
         * errorBody is null on success and the sent JSON on failure, as resultOnCode returns them.
         */
        @Override
        protected void onPostExecute(String errorBody) {
            final Runnable clearPending = new Runnable() {
                @Override
                public void run() {
                    if (pendingFlush != null) {
                        BackgroundHandler.getInstance().post(pendingFlush);
                        pendingFlush = null;
                    }
                }
            };
            // On failure the rows stay stored for a later batch and pendingFlush is not posted;
            // the flag is cleared on the background thread.
            if (!TextUtils.isEmpty(errorBody)) {
                Log.d("analyse-fail", "report:" + eventIds);
                BackgroundHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        uploading = false;
                    }
                });
            } else if (AnalyseAgent.uiThreadUpload) {
                // In this branch the flag is cleared and the rows are deleted on the main thread,
                // where onPostExecute runs.
                uploading = false;
                eventStore.deleteEvents(events);
                Log.d("analyse-success", "onUIThread report:" + eventIds);
                clearPending.run();
            } else {
                BackgroundHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        uploading = false;
                        Log.d("analyse-success", "onOtherThread report:" + eventIds);
                        eventStore.deleteEvents(events);
                        clearPending.run();
                    }
                });
            }
        }

        /**
         * 发送成功返回 null，发送失败返回传入的字符串
         */
        protected String resultOnCode(String response, int code) {
            return (code == 200) ? null : response;
        }

        protected String serializePayload() {
            return payload != null ? transport.serialize(payload) : null;
        }


        /**
         * 把和本次发送事件中的诊断事件的 IP 汇总到一起
         */
        private void attachHosts() {
            // Collects, for every network_diagnosis event with non-empty host and ip strings, the
            // distinct ips per host into a hosts list on the payload. Example: events for host h
            // with ips x, x and y yield one entry with host h and ips [x, y].
            if (payload == null) return;

            //noinspection unchecked
            ArrayList<EventWrapper> events = (ArrayList<EventWrapper>) payload.get("events");

            Map<String, ArrayList<String>> hosts = new HashMap<>();
            for (EventWrapper item : events) {
                if ("network_diagnosis".equals(item.getEventType())) {
                    // A host or ip that is not a String throws ClassCastException, and that event
                    // is skipped.
                    try {
                        String host = (String) item.getKv().get("host");
                        String ip = (String) item.getKv().get("ip");

                        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(ip)) {
                            continue;
                        }

                        if (!hosts.containsKey(host)) {
                            ArrayList<String> ips = new ArrayList<>();
                            hosts.put(host, ips);
                        }
                        if (!hosts.get(host).contains(ip)) {
                            hosts.get(host).add(ip);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // When no events qualify, the payload gets no hosts key.
            if (hosts.size() > 0) {
                List<Map<String, Object>> hostsList = new ArrayList<>();
                for (Map.Entry<String, ArrayList<String>> entry : hosts.entrySet()) {
                    Map<String, Object> hostObj = new HashMap<>();
                    hostObj.put("host", entry.getKey());
                    hostObj.put("ips", entry.getValue());
                    hostsList.add(hostObj);
                }
                payload.put("hosts", hostsList);
            }
        }
    }

}
