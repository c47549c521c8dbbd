/*
 * Starts the system installer for a previously downloaded package when its version is newer than
 * the running app's, and reports operationFailed otherwise.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.AppInfoUtils;

import java.io.File;

import org.json.JSONObject;

public class HybridActionYuerbaoInstallApk implements HybridAction {
    @Override
    public void doAction(JSONObject args, WebView webView, Context context, HybridCallback callback) {
        String url = args.optString("url", "");
        String path = DownloadHelper.getDownloadPath(url);
        // The package's version code must be positive and strictly greater than the installed one;
        // e.g. 120 against an installed 120 fails, while 121 proceeds.
        int versionCode = DownloadHelper.getPackageVersionCode(path);
        if (versionCode > 0 && versionCode > AppInfoUtils.getAppVersionCode(AndroidUtils
                .getAppContext())) {
            Uri uri = Uri.fromFile(new File(path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required because the intent is started from the application context
            // rather than an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The package-archive MIME type on a file Uri routes the intent to the system package
            // installer.
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            AndroidUtils.getAppContext().startActivity(intent);
            callback.actionDidFinish(null, null);
        } else {
            callback.actionDidFinish(HybridResult.operationFailed(), null);
        }
    }
}
