/*
 * Writes the given content under the given file name in the app's document directory. It first
 * checks that both values are present and that the name resolves inside that directory, and each
 * failed check answers with an error naming the bad field.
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
 * 保存到文档目录
 */
public class HybridActionWriteDoc implements HybridAction {
    @Override
    public void doAction(JSONObject params, WebView webView,  Context context, HybridCallback callback){
        String filename = params.optString("filename");
        if (TextUtils.isEmpty(filename)){
            callback.respond(HybridResponse.error("filename"), null);
            return;
        }
        String content = params.optString("content");
        if (TextUtils.isEmpty(content)){
            callback.respond(HybridResponse.error("content"), null);
            return;
        }
        File file = FileUtils.getDocDir(context);
        if (!isInsideDir(file, filename)) {
            callback.respond(HybridResponse.error("filename"), null);
            return;
        }
        FileUtils.writeToFile(content, file.getAbsolutePath(), filename);
        callback.respond(null, null);
    }

    private static boolean isInsideDir(File dir, String name) {
        try {
            String base = dir.getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            // The trailing separator stops a sibling such as docs2 from passing as inside docs. A
            // name like ../x or . resolves to a path that does not start with base plus separator,
            // so it is refused.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the directory.
            return false;
        }
    }
}
