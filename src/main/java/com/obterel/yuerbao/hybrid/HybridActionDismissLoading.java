/*
 * Hides the loading indicator of a live screen that implements HybridViewCallback. The callback is
 * answered with no error and no data in every case, including a destroyed context or one of
 * another type, so the page is never left waiting.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.utils.AndroidUtils;

import org.json.JSONObject;

public class HybridActionDismissLoading implements HybridAction {
    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context, HybridCallback hybridCallback) {
        if (!AndroidUtils.isActivityDestroyed(context) && context instanceof HybridViewCallback) {
            ((HybridViewCallback) context).dismissLoading();
        }
        hybridCallback.actionDidFinish(null, null);
    }
}
