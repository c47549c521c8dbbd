/*
 * Reloads the current page in the given WebView and answers with an empty success.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;

import org.json.JSONObject;

/**
 * 刷新当前页面
 */
public class HybridActionRefresh implements HybridAction {
    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridCallback callback) {

        webView.reload();
        // Sent right after the reload is requested, not when the new page has finished loading.
        callback.respond(null,null);
    }
}
