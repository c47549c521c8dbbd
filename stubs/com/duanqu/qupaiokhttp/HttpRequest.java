/* Stand-in for the Qupai SDK's HTTP client (Qupai recorder SDK, not served), which the SDK uses only to ask Qupai's
 * licence server. The licence check stays in force: no request leaves the device, and the stand-in server refuses
 * every licence (code 102, "invalid"), answered on the main thread like a finished request. */
package com.duanqu.qupaiokhttp;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Headers;

public class HttpRequest {
    public static void post(String url, RequestParams params, final StringHttpRequestCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(new Headers.Builder().build(), "{\"code\":102}");
                }
            }
        });
    }
}
