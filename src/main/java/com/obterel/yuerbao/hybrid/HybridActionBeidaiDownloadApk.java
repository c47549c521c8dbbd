/*
 * Starts ApkUpdateHelper downloading the apk at the page's url, and reports success right away
 * without waiting for the download.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.obterel.yuerbao.hybrid.update.ApkUpdateHelper;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;

import org.json.JSONObject;

/**
 * apk下载
 */
public class HybridActionBeidaiDownloadApk implements HybridAction {
    @Override
    public void doAction(JSONObject jsonObject, WebView webview, Context context, HybridCallback callback) {
        // A missing url is passed on as an empty string.
        ApkUpdateHelper.download(context, jsonObject.optString("url", ""));

        callback.actionDidFinish(null, null);
    }
}
