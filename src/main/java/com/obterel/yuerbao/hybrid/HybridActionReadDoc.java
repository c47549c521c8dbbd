/*
 * Returns to the page the text of a file named by "filename" inside the app's external cache
 * directory. It refuses empty names and any name that resolves outside that directory.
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
 *  读取文件内容
 */
public class HybridActionReadDoc implements HybridAction {
    @Override
    public void doAction(JSONObject data, WebView webView, Context context, HybridCallback hybridCallback) {
        String name = data.optString("filename");
        if (TextUtils.isEmpty(name)) {
            hybridCallback.actionDidFinish(HybridResult.invalidParam("filename"), null);
        } else {
            Context globalContext = AndroidUtils.getAppContext();
            File file = globalContext.getExternalCacheDir();
            // getExternalCacheDir is null when external storage is unavailable, and that case is
            // also reported as invalidParam.
            if (file == null || !isInsideDir(file, name)) {
                hybridCallback.actionDidFinish(HybridResult.invalidParam("filename"), null);
                return;
            }
            String content = FileUtils.readFile(file.getAbsolutePath(), name);
            hybridCallback.actionDidFinish(null, content);
        }
    }

    /**
     * Resolves both paths canonically, so ".." and symbolic links are followed before comparing.
     * With cache dir /data/c, "a/b.txt" gives /data/c/a/b.txt and passes. "../c2/x" gives
     * /data/c2/x, which fails because the prefix checked is "/data/c/" with the trailing
     * separator. Naming the directory itself fails for the same reason. An IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, String name) {
        try {
            String dirPath = dir.getCanonicalPath();
            String targetPath = new File(dir, name).getCanonicalPath();
            return targetPath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
