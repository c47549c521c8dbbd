/*
 * Copies the "page_result" object into an Intent and sets it as the hosting activity's result with
 * RESULT_OK. The callback is finished whether or not anything was set.
 */
package com.obterel.yuerbao.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 设置hybrid页面的返回结果，一般用户在hybrid调用native的某些功能之后，需要返回给H5的数据
 */
public class HybridActionSetPageResult implements HybridAction {

    @Override
    public void doAction(JSONObject data, WebView webView, Context context, HybridCallback cb) {
        JSONObject result = data.optJSONObject("page_result");
        if (result != null && context instanceof Activity) {
            Intent resultIntent = new Intent();
            Iterator<String> keys = result.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns non-string values such as numbers or nested objects into their
                // text. Entries with an empty key or text are skipped, so every extra is a
                // non-empty String.
                String value = result.optString(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    resultIntent.putExtra(key, value);
                }
            }
            ((Activity)context).setResult(Activity.RESULT_OK, resultIntent);
        }
        cb.actionDidFinish(null, null);
    }
}
