/*
 * Returns to the page the value of TimeUtils.serverTimeElapsed(0L) as a decimal string. It reads
 * no input and has no error case.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.utils.TimeUtils;

import org.json.JSONObject;

/**
 * @说明：获取服务器时间
 */
public class HybridActionServerTime implements HybridAction {
    @Override
    public void doAction(JSONObject data, WebView webView, Context context, HybridCallback callback) {
        String serverTime = String.valueOf(TimeUtils.serverTimeElapsed(0L));
        callback.actionDidFinish(null, serverTime);
    }
}
