/*
 * Wraps one private SharedPreferences file named after the package with a ".local" suffix. It
 * offers typed getters with defaults and setters that commit through apply().
 */
package com.valsaro.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferenceUtils {

    /**
     * Cached on first use. Later calls return this instance whatever Context they pass.
     */
    private static SharedPreferences prefs;

    public static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            // For package com.example, the file is "com.example.local". MODE_PRIVATE keeps it
            // readable only by this app.
            prefs = context.getSharedPreferences(context.getPackageName() + ".local", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void putString(Context context, String key, String value) {
        Editor mEditor = getPrefs(context).edit();
        mEditor.putString(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        mEditor.apply();
    }

    public static String getString(Context context, String key) {
        // An absent key reads as "". As with the other getters, a key stored under a different
        // type makes SharedPreferences throw ClassCastException.
        return getStringOrDefault(context, key, "");
    }

    public static String getStringOrDefault(Context context, String key, String def) {
        return getPrefs(context).getString(key, def);
    }


    public static void putInt(Context context, String key, int value) {
        Editor mEditor = getPrefs(context).edit();
        mEditor.putInt(key, value);
        mEditor.apply();
    }

    public static int getInt(Context context, String key) {
        return getIntOrDefault(context, key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        Editor mEditor = getPrefs(context).edit();
        mEditor.putLong(key, value);
        mEditor.apply();
    }

    public static long getLong(Context context, String key) {
        return getLongOrDefault(context, key, 0L);
    }

    public static long getLongOrDefault(Context context, String key, long defaultVal) {
        return getPrefs(context).getLong(key, defaultVal);
    }

    /**
     * The boxed default is unboxed for SharedPreferences.getInt, so passing null throws
     * NullPointerException.
     */
    public static int getIntOrDefault(Context context, String key, Integer def) {
        return getPrefs(context).getInt(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        Editor mEditor = getPrefs(context).edit();
        mEditor.putBoolean(key, value);
        mEditor.apply();
    }

    public static void putFloat(Context context, String key, float value) {
        Editor mEditor = getPrefs(context).edit();
        mEditor.putFloat(key, value);
        mEditor.apply();
    }

    public static float getFloat(Context context, String key) {
        return getFloatOrDefault(context, key, 0.0f);
    }

    public static float getFloatOrDefault(Context context, String key, float defaultVal) {
        return getPrefs(context).getFloat(key, defaultVal);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBooleanOrDefault(context, key, false);
    }

    public static boolean getBooleanOrDefault(Context context, String key, boolean def) {
        return getPrefs(context).getBoolean(key, def);
    }

    public static void remove(Context context, String key) {
        // Removing an absent key changes nothing.
        getPrefs(context).edit().remove(key).apply();
    }

}
