/*
 * Closes the hosting screen when the bridge context is a WebActivity or a WXDevActivity; for any
 * other context nothing happens, and in neither case is the callback invoked.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.obterel.yuerbao.weex.WXDevActivity;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;

import org.json.JSONObject;

public class HybridActionClose implements HybridAction {
    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context, HybridCallback hybridCallback) {
        if (context instanceof WebActivity) {
            ((WebActivity) context).finish();
        } else if (context instanceof WXDevActivity) {
            ((WXDevActivity) context).finish();
        }
    }
}
