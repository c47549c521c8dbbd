/*
 * Shows a two-button confirm dialog built from the page's parameters and reports which button was
 * pressed. Title and message are required, and a missing one is reported as an invalid parameter
 * before anything is shown. Button labels fall back to fixed defaults. The callback fires on each
 * button press, with "cancel" for the negative button and "ok" for the positive one.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;
import com.valsaro.android.utils.AndroidUtils;

import org.json.JSONObject;

public class HybridActionConfirm implements HybridAction {
    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context,
                         final HybridCallback hybridCallback) {
        String title = hybridParam.optString("title");
        if (TextUtils.isEmpty(title)) {
            hybridCallback.actionDidFinish(HybridResult.invalidParam("title"), null);
            return;
        }
        String message = hybridParam.optString("message");
        if (TextUtils.isEmpty(message)) {
            hybridCallback.actionDidFinish(HybridResult.invalidParam("message"), null);
            return;
        }
        // optString yields "" for a missing key, so an absent or empty label takes the default
        // below.
        String cancelTitle = hybridParam.optString("cancelTitle");
        if (TextUtils.isEmpty(cancelTitle)) {
            cancelTitle = "取消";
        }
        String okTitle = hybridParam.optString("okTitle");
        if (TextUtils.isEmpty(okTitle)) {
            okTitle = "确定";
        }

        // No dialog is built for a destroyed activity, and in that case the callback is not
        // called, so the page gets no answer.
        if (!AndroidUtils.isActivityDestroyed(context)) {
            new MaterialDialog.Builder(context).title(title).content(message)
                    .negativeText(cancelTitle).onNegative(new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                    hybridCallback.actionDidFinish(null, "cancel");
                }
            }).positiveText(okTitle).onPositive(new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                    hybridCallback.actionDidFinish(null, "ok");
                }
            }).show();
        }
    }
}
