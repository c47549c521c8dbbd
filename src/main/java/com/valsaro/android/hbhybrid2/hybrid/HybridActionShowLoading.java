/*
 * Shows a loading message on the hosting screen when it is a LoadingHost that is not finishing,
 * using the optional title, and answers the page without error.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.activity.LoadingHost;
import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;

import org.json.JSONObject;

public class HybridActionShowLoading implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridCallback callback) {
        if (context instanceof LoadingHost && !((LoadingHost)context).isFinishing()) {
            String title = params.optString("title");
            if (TextUtils.isEmpty(title)) {
                ((LoadingHost)context).showLoadingMessage("");
            } else {
                ((LoadingHost)context).showLoadingMessage(title);
            }
        }
        // The page is answered on every path, so it is not left waiting when no loading message
        // could be shown.
        callback.respond(null, null);
    }
}
