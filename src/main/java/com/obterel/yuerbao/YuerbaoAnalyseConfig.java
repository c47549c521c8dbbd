/*
 * Configures the analytics agent for this app: where batches are posted, which parameters are
 * added, how payloads are encoded and how events are filtered. The static testServer flag and
 * LogUtils.debugEnabled switch the whole pipeline between test and production. They pick the
 * endpoint, skip encryption, and make SessionFilter accept every event. pendingUid and
 * sessionState are public statics shared by the nested filters and any other code.
 */
package com.obterel.yuerbao;

import android.text.TextUtils;

import com.minebex.common.analyse.AnalyseAgent;
import com.minebex.common.analyse.AnalyseConfig;
import com.minebex.common.analyse.bean.AnalyseEvent;
import com.minebex.common.analyse.strategy.EventCodec;
import com.minebex.common.analyse.strategy.EventFilter;
import com.minebex.common.analyse.strategy.EventMarker;
import com.minebex.common.analyse.strategy.ParamsEnricher;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.account.model.UserInfo;
import com.google.gson.Gson;
import com.valsaro.android.analyse.PageTracker;
import com.valsaro.android.net.HttpClientManager;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.AppInfoUtils;
import com.valsaro.android.utils.IoUtils;
import com.valsaro.android.utils.DesCipher;
import com.valsaro.android.utils.DeviceUtils;
import com.valsaro.android.utils.GsonUtils;
import com.valsaro.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class YuerbaoAnalyseConfig implements AnalyseConfig {

    /**
     * A uid to report once when no user is logged in; DeviceInfoEnricher sends it on the next
     * enrichment and then clears it to 0.
     */
    public static int pendingUid = 0;
    public static boolean testServer = false;
    public static SessionState sessionState = new SessionState();

    /**
     * Creating a config overwrites a static field of AnalyseAgent, so the event limit applies
     * globally from then on.
     */
    public YuerbaoAnalyseConfig() {
        // 客户端最大缓存事件数设为20条
        AnalyseAgent.maxEvents = 20;
    }

    @Override
    public int parseResponseCode(String postContent, String category) {
        // Returns 0 on any failure: a network error, an encoding error or an unsuccessful reply.
        // Otherwise it returns the HTTP status code, for example 200.
        int code = 0;
        Response response = null;
        try {
            final Request.Builder feedBuilder = new Request.Builder();
            // testServer takes priority over debug mode. In production, category big_data_2 is
            // posted to a separate endpoint from all other categories.
            if (testServer) {
                feedBuilder.url("http://apollo.logs.example/log/show/app_test.gif");
            } else if (LogUtils.debugEnabled) {
                feedBuilder.url("http://c.stats.example/app_test.gif");
            } else {
                feedBuilder.url(TextUtils.equals(category, "big_data_2") ? "http://c.stats.example/m5_p.gif" : "http://c.stats.example/m5.gif");
            }

            // A null media type sends the UTF-8 bytes with no Content-Type header.
            feedBuilder.post(RequestBody.create(null, postContent.getBytes("UTF-8")));

            // FORCE_NETWORK keeps any HTTP cache from answering this post.
            feedBuilder.cacheControl(CacheControl.FORCE_NETWORK);

            response = HttpClientManager.getPlainClient().newCall(feedBuilder.build()).execute();

            if (response != null && response.isSuccessful()) {
                code = response.code();
            }

        } catch (Exception e) {
            //do nothing here
        } finally {
            // The response is closed in finally on both the success path and the exception path.
            IoUtils.closeQuietly(response);
        }
        return code;
    }

    @Override
    public List<ParamsEnricher> getParamProviders() {
        List<ParamsEnricher> providers = new ArrayList<>();
        providers.add(new DeviceInfoEnricher());
        return providers;
    }

    @Override
    public EventCodec getTransport() {
        return new GsonEventCodec();
    }

    @Override
    public List<EventFilter> getEventFilters() {
        List<EventFilter> filters = new ArrayList<>();
        // SessionFilter runs its session side effects and decides acceptance; PerfEventNormalizer
        // only tags certain events and returns false.
        filters.add(new SessionFilter());
        filters.add(new PerfEventNormalizer());
        return filters;
    }

    @Override
    public EventMarker getSampleStrategy() {
        return new DefaultEventMarker();
    }

    static class GsonEventCodec implements EventCodec {

        private Gson gson;

        public GsonEventCodec() {
            this.gson = GsonUtils.getGson();
        }

        @Override
        public String serialize(Object o) {
            return gson.toJson(o);
        }

        @Override
        public String encrypt(String jsonStr) {
            // Encryption is applied only in production, when neither debug mode nor testServer is
            // on, so debug traffic stays plain JSON. On an exception or OutOfMemoryError, the
            // stack trace is printed and the unencrypted JSON is returned.
            if (!LogUtils.debugEnabled && !testServer) {
                try {
                    jsonStr = DesCipher.encryptDes(jsonStr, "YOUR_KEY");
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                }
            }
            return jsonStr;
        }
    }

    static class DeviceInfoEnricher implements ParamsEnricher {

        @Override
        public void enrich(Map<String, Object> info) {
            // These four puts overwrite any values the map already holds for the same keys.
            info.put("appnm", "yuerbao");
            info.put("device_id", DeviceUtils.getOpenUdid(AndroidUtils.getAppContext()));
            info.put("channel", AppInfoUtils.getChannel(AndroidUtils.getAppContext()));
            info.put("version_name", AppInfoUtils.getAppVersionName(AndroidUtils.getAppContext()));
            UserInfo userInfo = AccountManager.getInstance().getUserInfo();
            // The uid comes from the logged-in user; with no user, a pending uid is used once and
            // reset. For example, with pendingUid 42 and no user, uid 42 is added on this call and
            // no uid on later ones.
            if (userInfo != null) {
                info.put("uid", userInfo.mUId);
            } else if (pendingUid != 0) {
                info.put("uid", pendingUid);
                pendingUid = 0;
            }
        }
    }

    static class PerfEventNormalizer implements EventFilter {
        @Override
        public boolean accept(AnalyseEvent event) {
            final String name = event.getEventName();
            // Names with the perf_ prefix, or one of three exact names, get extra overwritten with
            // big_data_2. For example, perf_launch is tagged but hybrid is not.
            if(!TextUtils.isEmpty(name)){
                if(name.startsWith("perf_")
                        || TextUtils.equals(name, "hybridInCache")
                        || TextUtils.equals(name, "h5_performance")
                        || TextUtils.equals(name, "session_invalid_3")){
                    event.setExtra("big_data_2");
                }
            }

            // Returns false for every event, whether it was tagged or not.
            return false;
        }
    }

    static class SessionFilter implements EventFilter {
        @Override
        public boolean accept(final AnalyseEvent event) {
            final String name = event.getEventName();
            boolean upload = false;

            // In production, only login and logout are accepted; sys_start and sys_stop trigger
            // session side effects but still return false. In debug or test-server mode, every
            // event is accepted.
            if (TextUtils.equals(name, "login") || TextUtils.equals(name, "logout")) {
                upload = true;
            } else if (TextUtils.equals(name, "sys_start")) {
                // sys_start marks the shared session inactive and resets the page tracker's stop
                // time.
                sessionState.reset();
                PageTracker pageTracker = PageTracker.getInstance();
                pageTracker.resetStopTime();
            } else if (TextUtils.equals(name, "sys_stop")) {
                // A failure while uploading the session is printed and ignored, so the filter
                // still returns normally.
                try {
                    PageTracker pageTracker = PageTracker.getInstance();
                    pageTracker.uploadSession();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!LogUtils.debugEnabled && !testServer) {
                return upload;
            } else {
                return true;
            }
        }
    }

    /**
     * Mutable session fields reached through the static sessionState; reset clears only active and
     * leaves the times and other flags as they are.
     */
    public static class SessionState {
        public boolean active;
        public long startTime;
        public long lastEventTime;
        public boolean foreground;
        public boolean uploaded;

        public SessionState() {
            startTime = 0;
            lastEventTime = 0;
            foreground = false;
            uploaded = false;
            reset();
        }

        public void reset() {
            active = false;
        }
    }

    /**
     * Empty marker returned as the sampling strategy; it adds no behaviour.
     */
    static class DefaultEventMarker implements EventMarker {

    }
}
