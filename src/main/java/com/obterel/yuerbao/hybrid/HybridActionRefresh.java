/*
 * Reloads the page's WebView and finishes the callback right away, before the reload has loaded
 * anything.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;

import org.json.JSONObject;

/**
 * @说明：页面刷新
 */
public class HybridActionRefresh implements HybridAction {
    @Override
    public void doAction(JSONObject data, WebView webView, Context context, HybridCallback callback) {
        webView.reload();
        callback.actionDidFinish(null, null);
    }
}
