/*
 * Deletes a file named by the page from the app's external cache directory and reports success
 * with no data. The name is rejected as an invalid parameter when it is empty, when no external
 * cache directory is available, or when it resolves outside that directory.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class HybridActionDeleteDoc implements HybridAction {
    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context, HybridCallback hybridCallback) {
        String fileName = hybridParam.optString("filename");
        if (TextUtils.isEmpty(fileName)) {
            hybridCallback.actionDidFinish(HybridResult.invalidParam("filename"), null);
            return;
        }

        File cacheDir = AndroidUtils.getAppContext().getExternalCacheDir();
        if (cacheDir == null || !isWithinDir(cacheDir, fileName)) {
            hybridCallback.actionDidFinish(HybridResult.invalidParam("filename"), null);
            return;
        }

        FileUtils.deletePath(cacheDir.getAbsolutePath(), fileName);

        hybridCallback.actionDidFinish(null, null);
    }

    /**
     * Both paths are resolved canonically, so ".." segments and symbolic links are followed before
     * the comparison. With base /c, "a/../b" gives /c/b and passes, while "../x" gives /x and
     * fails. The separator suffix stops a sibling such as /cache2 from matching /cache, and an I/O
     * error counts as outside.
     */
    private static boolean isWithinDir(File dir, String name) {
        try {
            String basePath = dir.getCanonicalPath();
            String targetPath = new File(dir, name).getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
