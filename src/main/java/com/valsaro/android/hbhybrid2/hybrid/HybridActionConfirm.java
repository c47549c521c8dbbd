/*
 * Shows a two-button alert dialog whose title and message come from the page, and reports which
 * button was tapped. Both "title" and "message" are required; the first one missing is reported by
 * name as an error and no dialog is shown. Button labels fall back to built-in defaults when
 * "cancelTitle" or "okTitle" is empty or absent.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;
import com.valsaro.android.hbhybrid2.HybridResponse;

import org.json.JSONObject;

/**
 * 提供确定，取消的对话框
 */
public class HybridActionConfirm implements HybridAction {
    @Override
    public void doAction(final JSONObject params, WebView webView, final Context context, final HybridCallback callback) {
        // optString yields "" for a missing key, so an absent key and an empty value are treated
        // alike.
        final String title = params.optString("title");
        if (TextUtils.isEmpty(title)) {
            callback.respond(HybridResponse.error("title"), null);
            return;
        }

        final String message = params.optString("message");
        if (TextUtils.isEmpty(message)) {
            callback.respond(HybridResponse.error("message"), null);
            return;
        }

        String tmp = params.optString("cancelTitle");
        final String cancelTitle = TextUtils.isEmpty(tmp) ? "取消" : tmp;

        tmp = params.optString("okTitle");
        final String okTitle = TextUtils.isEmpty(tmp) ? "确定" : tmp;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(cancelTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The page receives the plain string "cancel"; closing the dialog by other means
                // sends nothing, since no cancel listener is set.
                callback.respond(null, "cancel");
            }
        });
        builder.setPositiveButton(okTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The page receives the plain string "ok".
                callback.respond(null, "ok");
            }
        });
        builder.show();
    }
}
