/*
 * Tells the page whether an app with the given package name is installed, answering true or false.
 * The lookup and the callback run through runOnUiThread, so the context must be an Activity. An
 * empty package parameter answers with an error at once.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;
import com.valsaro.android.hbhybrid2.HybridResponse;

import org.json.JSONObject;

public class HybridActionCheckAppInstall implements HybridAction {
    @Override
    public void doAction(JSONObject param, WebView webView, final Context context, final HybridCallback callback) {
        final String packageName = param.optString("package");
        if (TextUtils.isEmpty(packageName)) {
            callback.respond(HybridResponse.error("package"), null);
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getPackageInfo throws NameNotFoundException for a package that is not
                    // installed, which gives the false answer; the returned info is not used.
                    context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                    callback.respond(null, true);
                } catch (PackageManager.NameNotFoundException e) {
                    callback.respond(null, false);
                }
            }
        });

    }
}
