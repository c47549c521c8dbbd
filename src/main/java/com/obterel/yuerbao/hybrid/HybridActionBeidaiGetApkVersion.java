/*
 * Returns to the page whatever ApkUpdateHelper.getApkVersion gives for the page's url; a missing
 * url is passed as an empty string.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.obterel.yuerbao.hybrid.update.ApkUpdateHelper;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;

import org.json.JSONObject;

/**
 * 获取apk版本号
 */
public class HybridActionBeidaiGetApkVersion implements HybridAction {
    @Override
    public void doAction(JSONObject jsonObject, WebView webview, Context context, HybridCallback callback) {
        callback.actionDidFinish(null, ApkUpdateHelper.getApkVersion(jsonObject.optString("url", "")));
    }
}
