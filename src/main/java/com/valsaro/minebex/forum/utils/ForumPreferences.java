/*
 * Wraps a separate SharedPreferences file named ForumPreferences behind a lazily created
 * singleton, with static helpers that read and write strings and booleans by key. Writes use
 * apply, so they reach disk asynchronously. The migrate methods move a key from the preferences
 * managed by PreferenceUtils into this file. If the key already exists here, the old copy is
 * deleted and the value here wins. Otherwise an old value is copied over and removed, and if
 * neither file has the key the given default is returned.
 */
package com.valsaro.minebex.forum.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valsaro.android.utils.PreferenceUtils;

/**
 * 新建一个pref文件封装pref的读写
 */
public class ForumPreferences {
    private static ForumPreferences instance;
    private SharedPreferences prefs;

    private ForumPreferences(Context applicationContext) {
        prefs = applicationContext.getSharedPreferences("ForumPreferences", 0);
    }

    /**
     * Keeps the application context rather than the passed one, so the cached instance does not
     * hold an activity or other short-lived context.
     */
    public static ForumPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new ForumPreferences(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reads through the static instance rather than this; they are the same object once
     * getInstance has run.
     */
    public SharedPreferences getPreferences() {
        return instance.prefs;
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor edit = getInstance(context).getPreferences().edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static String getString(Context context, String key) {
        // A missing key reads as the empty string, not null.
        return getStringWithDefault(context, key, "");
    }

    public static String getStringWithDefault(Context context, String key, String defValue) {
        return getInstance(context).getPreferences().getString(key, defValue);
    }


    public static void putBoolean(Context ctx, String key, boolean value) {
        SharedPreferences.Editor edit = getInstance(ctx).getPreferences().edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static boolean getBoolean(Context ctx, String key) {
        return getBooleanWithDefault(ctx, key, false);
    }

    public static boolean getBooleanWithDefault(Context ctx, String key, boolean defValue) {
        return getInstance(ctx).getPreferences().getBoolean(key, defValue);
    }

    public static void remove(Context ctx, String key) {
        getInstance(ctx).getPreferences().edit().remove(key).apply();
    }

    /**
     * Example: key absent here but true in the old file returns true, deletes the old entry and
     * stores true here; a later call then finds it here.
     */
    public static boolean migrateBoolean(Context context, String key, boolean defValue) {
        if (getInstance(context).getPreferences().contains(key)) {
            // 清理老数据
            if (PreferenceUtils.getPrefs(context).contains(key)) {
                PreferenceUtils.remove(context, key);
            }
            // 读取新数据
            defValue = getBoolean(context, key);
        } else {
            // 从老数据中读取，并清理老数据，保存在新的文件中
            if (PreferenceUtils.getPrefs(context).contains(key)) {
                defValue = PreferenceUtils.getBoolean(context, key);
                PreferenceUtils.remove(context, key);
                putBoolean(context, key, defValue);
            }
        }
        return defValue;
    }

    public static String migrateString(Context context, String key, String defValue) {
        if (getInstance(context).getPreferences().contains(key)) {
            // 清理老数据
            if (PreferenceUtils.getPrefs(context).contains(key)) {
                PreferenceUtils.remove(context, key);
            }
            // 读取新数据
            defValue = getString(context, key);
        } else {
            // 从老数据中读取，并清理老数据，保存在新的文件中
            if (PreferenceUtils.getPrefs(context).contains(key)) {
                defValue = PreferenceUtils.getString(context, key);
                PreferenceUtils.remove(context, key);
                putString(context, key, defValue);
            }
        }
        return defValue;
    }

}
