/* Stand-in for the KSYun streamer SDK (not served). Replaces KsyHttpConnection, which the SDK uses to ask Kingsoft's
 * licence (auth) server. The licence check stays in force: no request leaves the device, and the stand-in server
 * always refuses (HTTP 403), answered on the main thread like a finished request. */
package com.ksyun.media.streamer.util.https;

import android.os.Handler;
import android.os.Looper;

public class KsyHttpConnection {
    private HttpResponseListener listener;

    public void addHostName(String hostName) {
    }

    public void setListener(HttpResponseListener listener) {
        this.listener = listener;
    }

    public void setTimeout(int millis) {
    }

    public void setConnectTimeout(int millis) {
    }

    public void setRequestProperty(String key, String value) {
    }

    public void performHttpsRequest(String url) {
        final HttpResponseListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onHttpResponse(new KsyHttpResponse(403, "{\"Error\":{\"Code\":\"AuthFailure\"}}"));
                }
            }
        });
    }
}
