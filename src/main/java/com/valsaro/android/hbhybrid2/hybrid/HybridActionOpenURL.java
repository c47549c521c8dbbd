/*
 * Opens a URL through UrlRouter and answers the page on the next resume of the web activity.
 * doAction stores the callback and registers a resume listener only when routing succeeds;
 * onResume then sends the empty success and unregisters. Failures are answered at once: a refused
 * URL gets an error on "url", while a missing "url" key or a non-BaseWebActivity context gets a
 * generic error.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid2.BaseWebActivity;
import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;
import com.valsaro.android.hbhybrid2.HybridResponse;
import com.valsaro.android.hbhybrid2.UrlRouter;
import com.valsaro.android.hbhybrid2.WebActivityListeners;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击跳转到目标activity
 */
public class HybridActionOpenURL implements HybridAction, WebActivityListeners.ResumeListener {
    private HybridCallback callback;

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridCallback callback) {
        try {
            if (context instanceof BaseWebActivity) {
                if (UrlRouter.open(params.getString("url"), context)) {
                    // The callback is stored before the listener is added, so a resume triggered
                    // by this call never sees a null callback.
                    this.callback = callback;
                    ((BaseWebActivity) context).addListener(this);
                } else {
                    callback.respond(HybridResponse.error("url"), null);
                }
            } else {
                callback.respond(HybridResponse.error(), null);
            }
        } catch (JSONException e) {
            callback.respond(HybridResponse.error(), null);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (callback != null) {
            callback.respond(null, null);
            // Removing the listener limits the response to the first resume.
            if (activity instanceof BaseWebActivity) {
                ((BaseWebActivity) activity).removeListener(this);
            }
        }
    }
}
