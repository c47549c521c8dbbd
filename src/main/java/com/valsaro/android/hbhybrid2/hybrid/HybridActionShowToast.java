/*
 * Shows the title parameter as a toast, long when the long flag is true and short otherwise, and
 * answers with an error naming title when it is missing or empty.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;
import com.valsaro.android.hbhybrid2.HybridResponse;

import org.json.JSONObject;

public class HybridActionShowToast implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView webView, final Context context, HybridCallback callback) {
        String text = params.optString("title");
        if (!TextUtils.isEmpty(text)) {
            // optBoolean gives false when long is absent, so the short duration is the default.
            if (params.optBoolean("long"))
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();

            callback.respond(null, null);
        } else {
            callback.respond(HybridResponse.error("title"), null);
        }

    }
}
