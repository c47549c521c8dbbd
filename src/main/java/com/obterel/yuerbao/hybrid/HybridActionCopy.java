/*
 * Copies the page's "data" string to the clipboard with surrounding whitespace trimmed and reports
 * true; a missing "data" key is reported as an invalid parameter.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.text.ClipboardManager;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridActionCopy implements HybridAction {
    @SuppressWarnings("deprecation")
    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context, HybridCallback hybridCallback) {
        try {
            String data = hybridParam.getString("data");
            // Uses the deprecated android.text ClipboardManager, which is why the method
            // suppresses deprecation warnings.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(data.trim());
            hybridCallback.actionDidFinish(null, true);
        } catch (JSONException e) {
            hybridCallback.actionDidFinish(HybridResult.invalidParam("data"), null);
        }
    }
}
