/*
 * Asks a screen that implements HybridViewCallback to turn off pull-to-refresh and reports success
 * with no data; any other context gets an operation-failed result.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;

import org.json.JSONObject;

public class HybridActionDisablePullToRefresh implements HybridAction {
    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context, HybridCallback hybridCallback) {
        if (context instanceof HybridViewCallback) {
            ((HybridViewCallback) context).disablePullToRefresh();
            hybridCallback.actionDidFinish(null, null);
        } else {
            hybridCallback.actionDidFinish(HybridResult.operationFailed(), null);
        }
    }
}
