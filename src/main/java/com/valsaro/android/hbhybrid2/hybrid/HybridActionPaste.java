/*
 * Returns the clipboard text to the page, trimmed, or "" when the clipboard holds no text.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.content.Context;
import android.text.ClipboardManager;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;

import org.json.JSONObject;

/**
 * 从系统剪切板粘贴文本
 */
public class HybridActionPaste implements HybridAction {
    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridCallback callback) {
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence clipText = clip.getText();
        String txt = clipText == null ? "" : clipText.toString().trim();
        // Each single quote is prefixed with a backslash, so it's becomes it\'s.
        callback.respond(null, txt.replace("'", "\\\'"));
    }
}
