/*
 * Reads the clipboard's current text and returns it to the page as the result, trimmed of
 * surrounding whitespace. A clipboard holding only spaces therefore yields an empty string, the
 * same as an empty clipboard.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.text.ClipboardManager;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;

import org.json.JSONObject;

/**
 * @说明：获取粘贴板内容
 */
public class HybridActionPaste implements HybridAction {
    @Override
    public void doAction(JSONObject data, WebView webView, Context context, HybridCallback callback) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence text = cmb.getText();
        // 粘贴板为空时返回空字符串
        String paste = text == null ? "" : text.toString().trim();
        // The result is trimmed; HybridBridge escapes it for the page.
        callback.actionDidFinish(null, paste);
    }
}
