/*
 * Closes the hosting web activity when the context is a BaseWebActivity; in any other context
 * nothing happens, and no response is sent through the callback in either case.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid2.BaseWebActivity;
import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;

import org.json.JSONObject;

/**
 * 关闭当前webview
 */
public class HybridActionClose implements HybridAction {
    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridCallback callback) {
        if (context instanceof BaseWebActivity){
            ((BaseWebActivity) context).close();
        }
    }
}
