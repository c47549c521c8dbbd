/*
 * Switches on pull-to-refresh for the hosting page when it is a WebActivity and reports success.
 * In any other context it reports operationFailed and nothing changes.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;

import org.json.JSONObject;

/**
 * 打开页面的下拉刷新功能，目前只支持H5页面的功能
 */
public class HybridActionOpenPullToRefresh implements HybridAction {
    @Override
    public void doAction(JSONObject data, WebView webView, Context context, HybridCallback callback) {
        if (context instanceof WebActivity) {
            ((WebActivity) context).enablePullToRefresh();
            callback.actionDidFinish(null, null);
        } else {
            callback.actionDidFinish(HybridResult.operationFailed(), null);
        }
    }
}
