/*
 * Puts the page-supplied "data" text onto the system clipboard, trimmed of surrounding whitespace,
 * and answers true.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.content.Context;
import android.text.ClipboardManager;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;
import com.valsaro.android.hbhybrid2.HybridResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文本内容，拷贝到系统剪切板
 */
public class HybridActionCopy implements HybridAction {
    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridCallback callback) {
        try {
            // getString throws when "data" is absent, which lands in the catch and reports "data"
            // as the bad field; an empty string is accepted and copied.
            String txt = params.getString("data");
            ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(txt.trim());
            callback.respond(null, true);
        } catch (JSONException e) {
            callback.respond(HybridResponse.error("data"), null);
        }
    }
}
