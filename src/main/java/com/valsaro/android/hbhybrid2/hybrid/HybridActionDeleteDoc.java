/*
 * Deletes a named file from the directory given by FileUtils.dir. The name must be non-empty and
 * must resolve inside that directory; otherwise the page gets an error on "filename" and nothing
 * is deleted.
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
 * Hybrid 调用，删除本地缓存文件。
 */
public class HybridActionDeleteDoc implements HybridAction {
    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridCallback callback) {
        String filename = params.optString("filename");
        File dir = FileUtils.dir(context);
        if (TextUtils.isEmpty(filename) || !isInsideDir(dir, filename)) {
            callback.respond(HybridResponse.error("filename"), null);
        } else {
            FileUtils.delete(dir.getAbsolutePath(), filename);
            callback.respond(null, null);
        }
    }

    /**
     * Resolves both paths canonically, so "a/../b.txt" passes while "../b.txt" or an absolute path
     * elsewhere fails. The trailing separator keeps a sibling such as "docs2" from matching
     * "docs", and rejects "." because it resolves to the directory itself.
     */
    private static boolean isInsideDir(File dir, String filename) {
        try {
            String base = dir.getCanonicalPath();
            String target = new File(dir, filename).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so nothing is deleted.
            return false;
        }
    }
}
