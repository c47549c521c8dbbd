/*
 * Shows a one-button alert with the page's title and message, and finishes when the user taps the
 * button or cancels. A destroyed activity fails with operationFailed and a missing title fails
 * with invalidParam. An empty okTitle falls back to a default label. The button and cancelling
 * both report the same empty success, so the page cannot tell them apart.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;
import com.valsaro.android.utils.AndroidUtils;

import org.json.JSONObject;

/**
 * 显示弹框
 */
public class HybridActionAlert implements HybridAction {
    @Override
    public void doAction(JSONObject jsonObject, WebView webview, Context context, final HybridCallback callback) {
        // Checked first so that no dialog is built on a destroyed activity.
        if (AndroidUtils.isActivityDestroyed(context)) {
            callback.actionDidFinish(HybridResult.operationFailed(), null);
            return;
        }

        String title = jsonObject.optString("title");
        if (TextUtils.isEmpty(title)) {
            callback.actionDidFinish(HybridResult.invalidParam("title"), null);
        } else {
            String message = jsonObject.optString("message");
            String okText = jsonObject.optString("okTitle");
            if (TextUtils.isEmpty(okText)){
                okText = "确定";
            }
            // The dialog is cancelable, so back or an outside tap closes it and goes through the
            // cancel listener.
            new MaterialDialog.Builder(context)
                    .title(title)
                    .content(message)
                    .positiveText(okText)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            callback.actionDidFinish(null, null);
                        }
                    })
                    .cancelable(true)
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            callback.actionDidFinish(null, null);
                        }
                    })
                    .show();
        }
    }
}
