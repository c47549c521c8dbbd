/*
 * Hides the host's loading indicator and answers with an empty success.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.base.LoadingHost;
import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;

import org.json.JSONObject;

/**
 * 隐藏loading 框
 */
public class HybridActionDismissLoading implements HybridAction{
    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridCallback callback) {
        ((LoadingHost)context).dismissLoading();
        callback.respond(null, null);
    }
}
