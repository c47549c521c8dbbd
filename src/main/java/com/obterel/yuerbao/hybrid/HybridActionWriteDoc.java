/*
 * Writes page-supplied text to a named file under the app's external cache directory and reports
 * success. It rejects an empty name or content, a missing cache directory, and any name that
 * resolves outside that directory.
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

/**
 * 可写入一个文档到手机
 */
public class HybridActionWriteDoc implements HybridAction {

    @Override
    public void doAction(JSONObject args, WebView webView, Context context, HybridCallback callback) {
        String filename = args.optString("filename");
        if (TextUtils.isEmpty(filename)) {
            callback.actionDidFinish(HybridResult.invalidParam("filename"), null);
            return;
        }

        String content = args.optString("content");
        if (TextUtils.isEmpty(content)) {
            callback.actionDidFinish(HybridResult.invalidParam("content"), null);
            return;
        }

        // getExternalCacheDir returns null when shared storage is unavailable, and that case is
        // reported as a filename error.
        File cacheDir = AndroidUtils.getAppContext().getExternalCacheDir();
        if (cacheDir == null) {
            callback.actionDidFinish(HybridResult.invalidParam("filename"), null);
            return;
        }
        String baseDir = cacheDir.getAbsolutePath();
        if (!isInsideDir(baseDir, filename)) {
            callback.actionDidFinish(HybridResult.invalidParam("filename"), null);
            return;
        }

        FileUtils.writeFile(content, baseDir,
                filename);

        callback.actionDidFinish(null, null);
    }

    /**
     * Resolves both paths canonically, collapsing .. segments and symbolic links, then requires
     * the target to lie strictly below the base. With base /c, "a/b.txt" gives /c/a/b.txt and
     * passes, "../x" gives /x and fails, and "." gives /c itself and fails. Resolution errors
     * count as outside.
     */
    private static boolean isInsideDir(String dir, String name) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(base, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
