/*
 * Reads and writes strings in one private SharedPreferences file, and removes single keys or
 * everything.
 */
package com.valsaro.im.xmppsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The IM library's own preferences (token, contacts lists), wiped on logout.
 */
public class IMPreferencesUtil {

    private static final String NAME = "im_preferences";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes asynchronously, so the call returns before the value reaches disk.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void removeData(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /**
     * This also erases the IM uid that IMSessionHelper keeps in this file.
     */
    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
