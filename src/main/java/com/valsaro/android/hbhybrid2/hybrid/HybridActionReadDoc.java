/*
 * Reads a named file from the FileUtils.dir directory and returns whatever FileUtils.read yields
 * as the payload. Empty names, and names that resolve outside that directory, are rejected with an
 * error on "filename" before any read.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;
import com.valsaro.android.hbhybrid2.HybridResponse;
import com.valsaro.android.utils.FileUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * Hybrid 调用，读取本地缓存文件。
 */
public class HybridActionReadDoc implements HybridAction {
    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridCallback callback) {
        String filename = params.optString("filename");
        File dir = FileUtils.dir(context);
        if (TextUtils.isEmpty(filename) || !isInsideDir(dir, filename)) {
            callback.respond(HybridResponse.error("filename"), null);
        } else {
            Object o = FileUtils.read(dir.getAbsolutePath(), filename);
            callback.respond(null, o);
        }
    }

    /**
     * Canonical resolution follows ".." and symbolic links, so "sub/../x" is accepted while "../x"
     * is not. Comparing against the base plus the separator stops "docs2" from passing for "docs",
     * and rejects the directory itself.
     */
    private static boolean isInsideDir(File dir, String filename) {
        try {
            String base = dir.getCanonicalPath();
            String target = new File(dir, filename).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // Unresolvable paths count as outside, so the read is refused.
            return false;
        }
    }
}
