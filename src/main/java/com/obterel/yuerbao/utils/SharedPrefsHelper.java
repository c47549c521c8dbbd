/*
 * Hands out SharedPreferences by file name, opening each file in private mode once and serving
 * later requests from a static map. It also offers int read and write shortcuts built on that
 * cache.
 */
package com.obterel.yuerbao.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * sp 操作的帮助类。并缓存了所有创建出来的 SharePreferences
 */
public class SharedPrefsHelper {
    private static Map<String, SharedPreferences> prefsCache = new HashMap<>();

    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    private static SharedPreferences openPrefs(Context context, String file) {
        SharedPreferences prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        prefsCache.put(file, prefs);
        return prefs;
    }

    /**
     * 获得对应 File 的  SharedPreferences
     */
    public static SharedPreferences getPrefs(Context context, String file) {
        if(context == null || file == null) {
            throw new IllegalArgumentException("params can not null!");
        }
        // The cache is keyed only by file name, so after the first call for a file, the context
        // passed in is not used for that file.
        return prefsCache.get(file) != null ? prefsCache.get(file) : openPrefs(context, file);
    }

    /**
     * 往 Pref 存储 Int 数据
     * 该方法异步执行
     */
    public static void putInt(final Context context,
                              final String prefName,
                              final String key,
                              final int value) {
        SharedPreferences.Editor editor = getPrefs(context, prefName).edit();
        editor.putInt(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background, so
        // getInt sees the new value immediately.
        editor.apply();
    }

    /**
     * A null context or file throws IllegalArgumentException in getPrefs, and a null defaultValue
     * throws NullPointerException when it is unboxed.
     */
    public static int getInt(Context context, String prefName, String key, Integer defaultValue) {
        return getPrefs(context, prefName).getInt(key, defaultValue);
    }
}
