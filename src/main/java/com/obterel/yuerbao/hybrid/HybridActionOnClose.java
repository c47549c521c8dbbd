/*
 * Lets the page learn when its WebActivity is closing. doAction registers this object as a close
 * listener and keeps the callback; onClose later finishes that callback and unregisters itself.
 */
package com.obterel.yuerbao.hybrid;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.BridgeListener;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;

import org.json.JSONObject;

/**
 * @说明：当前页面关闭时调用
 */
public class HybridActionOnClose implements HybridAction, BridgeListener.CloseListener {

    private HybridCallback callback;

    @Override
    public void doAction(JSONObject data, WebView webView, Context context, HybridCallback callback) {
        // In any other context nothing is registered and the callback is never finished.
        if (context instanceof WebActivity) {
            ((WebActivity) context).addListener(this);
            this.callback = callback;
        }
    }

    @Override
    public boolean onClose(Activity activity) {
        // Returns false when doAction never stored a callback, which happens when it ran outside a
        // WebActivity.
        if (callback != null) {
            callback.actionDidFinish(null, null);
            if (activity instanceof WebActivity) {
                ((WebActivity) activity).removeListener(this);
            }
            return true;
        }
        return false;
    }
}
