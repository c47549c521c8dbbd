/*
 * Turns off pull-to-refresh on the hosting BaseWebActivity and answers with an empty success; any
 * other context gets a generic error and nothing changes.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid2.BaseWebActivity;
import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;
import com.valsaro.android.hbhybrid2.HybridResponse;

import org.json.JSONObject;

/**
 * Hybrid禁用下拉刷新
 */
public class HybridActionDisablePullToRefresh implements HybridAction {
    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridCallback callback) {
        if (context instanceof BaseWebActivity) {
            ((BaseWebActivity) context).disablePullToRefresh();
            callback.respond(null, null);
        } else {
            callback.respond(HybridResponse.error(), null);
        }
    }
}
