/*
 * Passes the page's url to DownloadHelper.download, using an empty string when the argument is
 * missing.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;

import org.json.JSONObject;

public class HybridActionYuerbaoDownloadApk implements HybridAction {

    @Override
    public void doAction(JSONObject args, WebView webView, Context context, HybridCallback callback) {
        String url = args.optString("url", "");
        DownloadHelper.download(url);
    }
}
