/*
 * Turns swipe-back on or off for a SwipeBackActivity host, based on the boolean "enable" field.
 * Other hosts are left unchanged, and no callback result is sent in either case.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;

import org.json.JSONObject;

public class HybridActionPanbackGesture implements HybridAction {

    private static final String TAG = "HybridActionPanbackGesture";

    @Override
    public void doAction(JSONObject data, WebView webView, Context context, HybridCallback callback) {
        // optBoolean yields false when the key is absent or not a boolean, so setSwipeBackEnable
        // then receives true.
        boolean disable = data.optBoolean("enable");
        if (context instanceof SwipeBackActivity) {
            try {
                ((SwipeBackActivity) context).setSwipeBackEnable(!disable);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
