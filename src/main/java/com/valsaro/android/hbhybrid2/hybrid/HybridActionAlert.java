/*
 * Shows a native AlertDialog built from the page's title, message and optional okTitle. The
 * callback gets no error and no data when the single button is pressed. A missing title returns an
 * error at once and no dialog is shown.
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
 * 在原生侧进行弹窗
 */
public class HybridActionAlert implements HybridAction {
    @Override
    public void doAction(JSONObject param, WebView webView, final Context context, final HybridCallback callback) {
        String title = param.optString("title");
        if (TextUtils.isEmpty(title)) {
            callback.respond(HybridResponse.error("title"), null);
            return;
        }
        String message = param.optString("message");
        String okTitle = param.optString("okTitle");
        if (TextUtils.isEmpty(okTitle)) {
            okTitle = "确定";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(okTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.respond(null, null);
            }
        });

        // The dialog is not cancelable, so Back or an outside tap cannot dismiss it and the
        // callback fires only through the button.
        builder.setCancelable(false);
        builder.show();
    }
}
