/*
 * Reads a whole asset file as UTF-8 text and returns it as one string.
 */
package com.valsaro.android.autumn.utils;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.utils.IoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 读取asset的工具类。
 */
public class AssetReader {

    public static String readAsset(Context context, String path) {
        InputStream is = null;
        String result = "";
        try {
            is = context.getAssets().open(path);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder builder = new StringBuilder();

            // Lines are appended without their terminators, so an asset with line a followed by
            // line b comes back as ab.
            String line = reader.readLine();
            while (line != null) {
                builder.append(line);
                line = reader.readLine();
            }
            result = builder.toString();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // Runs on both paths; is is still null here when open failed.
            IoUtils.closeQuietly(is);
        }
        return result;
    }
}
