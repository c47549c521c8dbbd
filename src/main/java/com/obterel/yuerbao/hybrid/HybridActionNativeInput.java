/*
 * Hands the page's input request to YuerWebInputActivity. A null payload is rejected at once with
 * invalidParam; otherwise the JSON becomes its Params and the callback is passed along with it.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;
import com.valsaro.android.utils.GsonUtils;

import org.json.JSONObject;

/**
 * @说明：native内容输入
 */
public class HybridActionNativeInput implements HybridAction {
    @Override
    public void doAction(JSONObject data, WebView webView, Context context, HybridCallback callback) {
        if (data == null) {
            callback.actionDidFinish(HybridResult.invalidParam(" null "), null);
        } else {
            // The JSON is turned into text and parsed back by Gson into Params, so keys must match
            // its fields. This action does not finish the callback itself.
            YuerWebInputActivity.start(context, GsonUtils.fromJson(data.toString(), YuerWebInputActivity.Params.class), callback);
        }
    }
}
