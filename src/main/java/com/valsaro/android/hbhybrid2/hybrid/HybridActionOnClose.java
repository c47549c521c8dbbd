/*
 * Lets the page wait for its web activity to close. doAction registers this action as a close
 * listener on a BaseWebActivity and keeps the callback. When onClose fires, the page is answered
 * once and the listener removes itself.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid2.BaseWebActivity;
import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;
import com.valsaro.android.hbhybrid2.WebActivityListeners;

import org.json.JSONObject;

/**
 * 提供给JS监听当前Activity的关闭
 */
public class HybridActionOnClose implements HybridAction, WebActivityListeners.CloseListener {
    /**
     * Set only by doAction; it stays null when the context was not a BaseWebActivity, and then no
     * response is ever sent.
     */
    private HybridCallback callback;

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridCallback callback) {
        if (context instanceof BaseWebActivity) {
            ((BaseWebActivity) context).addListener(this);
            this.callback = callback;
        }
    }

    @Override
    public boolean onClose(Activity activity) {
        if (callback != null) {
            callback.respond(null, null);
            if (activity instanceof BaseWebActivity) {
                ((BaseWebActivity) activity).removeListener(this);
            }
            // Returns true only after responding, and false when no callback was stored.
            return true;
        }
        return false;
    }
}
