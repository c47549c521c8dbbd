/*
 * Sets the hosting BaseActivity's centre title from the page's title. An empty title gives
 * invalidParam, and any other context type gives operationFailed.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;

import org.json.JSONObject;

/**
 * 修改页面title
 */
public class HybridActionChangeTitle implements HybridAction {
    @Override
    public void doAction(JSONObject jsonObject, WebView webview, Context context, HybridCallback callback) {
        String title = jsonObject.optString("title");
        if (TextUtils.isEmpty(title)) {
            callback.actionDidFinish(HybridResult.invalidParam("title"), null);
        } else {
            // The return skips the failure report below, which is reached only when the context is
            // not a BaseActivity.
            if (context instanceof BaseActivity) {
                ((BaseActivity)context).setCenterTitle(title);
                callback.actionDidFinish(null, null);
                return;
            }

            callback.actionDidFinish(HybridResult.operationFailed(), null);
        }
    }
}
