/*
 * Tells the page whether an app with the given package name is installed, returning true or false;
 * an empty package name gives invalidParam.
 */
package com.obterel.yuerbao.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;

import org.json.JSONObject;

/**
 * 查询是否安装对应的app
 */
public class HybridActionCheckAppInstall implements HybridAction {

    @Override
    public void doAction(JSONObject jsonObject, WebView webview, final Context context, final HybridCallback callback) {
        final String packageName = jsonObject.optString("package");
        if (TextUtils.isEmpty(packageName)) {
            callback.actionDidFinish(HybridResult.invalidParam("package"), null);
        } else {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the hosting Activity's UI thread, so the context must be an Activity
                    // or the cast throws. NameNotFoundException is the not-installed signal; any
                    // package that is found gives true.
                    try {
                        context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                        callback.actionDidFinish(null, true);
                    } catch (PackageManager.NameNotFoundException e) {
                        callback.actionDidFinish(null, false);
                    }
                }
            });
        }
    }
}
