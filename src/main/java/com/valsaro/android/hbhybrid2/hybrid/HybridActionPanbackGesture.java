/*
 * Enables or disables swipe-back on a host implementing PanbackHost, based on the page's "enable"
 * flag. An absent flag reads as false, which disables swipe-back. No response is sent.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.base.PanbackHost;
import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;

import org.json.JSONObject;

/**
 * 设置滑动返回功能
 */
public class HybridActionPanbackGesture implements HybridAction {
    private static final String TAG = "HybridActionPanbackGesture";
    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridCallback callback) {
        boolean enable = params.optBoolean("enable");
        if (context instanceof PanbackHost){
            ((PanbackHost)context).setPanbackDisabled(!enable);
        }
    }
}
