/*
 * Shows the page-supplied title as a toast, long when the long flag is true and short otherwise,
 * then reports success.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;
import com.valsaro.android.utils.ToastUtils;

import org.json.JSONObject;

public class HybridActionShowToast implements HybridAction {

    @Override
    public void doAction(JSONObject args, WebView webView, Context context, HybridCallback callback) {
        String title = args.optString("title");
        // A missing or empty title fails with invalidParam("title") and shows nothing.
        if (TextUtils.isEmpty(title)) {
            callback.actionDidFinish(HybridResult.invalidParam("title"), null);
            return;
        }

        // optBoolean yields false for a missing key, so the short toast is the default.
        boolean longToast = args.optBoolean("long");
        if (longToast) {
            ToastUtils.showToast(title, Toast.LENGTH_LONG);
        } else {
            ToastUtils.showShortToast(title);
        }

        callback.actionDidFinish(null, null);
    }

}
