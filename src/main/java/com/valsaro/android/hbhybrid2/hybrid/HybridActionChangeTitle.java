/*
 * Sets the host screen's title from the page's title parameter. This only works when the context
 * is a BaseWebActivity; an empty title or any other context answers with an error, and success
 * answers with no data.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid2.BaseWebActivity;
import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;
import com.valsaro.android.hbhybrid2.HybridResponse;

import org.json.JSONObject;

public class HybridActionChangeTitle implements HybridAction {
    @Override
    public void doAction(JSONObject param, WebView webView, final Context context, final HybridCallback callback) {
        String title = param.optString("title");
        if (TextUtils.isEmpty(title)) {
            callback.respond(HybridResponse.error("title"), null);
            return;
        }

        if (context instanceof BaseWebActivity) {
            ((BaseWebActivity) context).setTitle(title);
            callback.respond(null, null);
            return;
        }

        callback.respond(HybridResponse.error(), null);
    }
}
