/*
 * Answers the page with whatever TimeUtils.getServerTime returns for an argument of 0L, without
 * reading any parameters.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;
import com.valsaro.android.utils.TimeUtils;

import org.json.JSONObject;

/**
 * 获取服务器时间
 */
public class HybridActionServerTime implements HybridAction {
    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridCallback callback) {
        callback.respond(null, TimeUtils.getServerTime(0L));
    }
}
