/*
 * Opens an SMS composer through ACTION_SENDTO, with the number from "tel" and the text from
 * "content" prefilled. This code only opens the composer and sends nothing.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;

import org.json.JSONObject;

/**
 * 发送短信
 */
public class HybridActionSendSMS implements HybridAction {

    @Override
    public void doAction(JSONObject data, WebView webView, Context context,
            HybridCallback callback) {
        try {
            String tel = data.optString("tel", "");// 手机号码
            String body = data.optString("content", "");// 短信正文

            Intent msg = new Intent(Intent.ACTION_SENDTO);
            // With no "tel" the URI is plain "smsto:" with no number.
            msg.setData(Uri.parse("smsto:" + tel));
            msg.putExtra("sms_body", body);
            // startActivity throws when no app handles the intent, and any such exception is
            // reported as operationFailed.
            context.startActivity(msg);

            callback.actionDidFinish(null, null);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            callback.actionDidFinish(HybridResult.operationFailed(), null);
        }
    }
}
