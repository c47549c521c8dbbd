/*
 * Holds the update module's process-wide switches in static fields, which return to their defaults
 * when the process restarts. It also persists the per-version dialog show time and the ignored MD5
 * in the private "update" SharedPreferences file. UpdateAgent and UpdateDialogActivity read and
 * write both kinds of state to decide when the dialog appears.
 */
package com.valsaro.android.update;

import android.content.Context;

/**
 * Static configurations for update module.
 */
public class UpdateConfig {
    /**
     * Set by each check entry point and by a forced server response; it also tells the dialog to
     * hide its checkbox.
     */
    private static boolean forceCheck = false;

    private static boolean autoDownload = false;

    private static boolean noIgnore = false;

    private static boolean hideAppStore = false;

    /**
     * HTTPS is on unless switched off; while it is set, UpdateAgent rewrites the request scheme.
     */
    private static boolean useHttps = true;

    private static boolean broadcastEnabled = false;

    public static void saveIgnoredVersion(Context context, String md5) {
        context = context.getApplicationContext();
        // commit writes synchronously, so the value is on disk before the call returns.
        context.getSharedPreferences("update", Context.MODE_PRIVATE).edit().putString("ignore", md5).commit();
    }

    public static void saveShowTime(Context context, int versionCode, long showTime) {
        context = context.getApplicationContext();
        // Keyed by version code, so a new version starts with no stored time. Long.MAX_VALUE is
        // the don't-remind marker.
        context.getSharedPreferences("update", Context.MODE_PRIVATE).edit().putLong("show_time_" + versionCode, showTime).commit();
    }

    public static long getShowTime(Context context, int versionCode) {
        context = context.getApplicationContext();
        // The default 0 means the dialog was never shown, which processResponse treats as show
        // now.
        return context.getSharedPreferences("update", Context.MODE_PRIVATE).getLong("show_time_" + versionCode, 0L);
    }

    public static boolean getForceCheck() {
        return forceCheck;
    }

    public static void setForceCheck(final boolean forceCheck) {
        UpdateConfig.forceCheck = forceCheck;
    }

    public static void setAutoDownload(final boolean autoDownload) {
        UpdateConfig.autoDownload = autoDownload;
    }

    public static boolean getAutoDownload() {
        return UpdateConfig.autoDownload;
    }

    public static void setNoIgnore(boolean noIgnore) {
        UpdateConfig.noIgnore = noIgnore;
    }

    public static boolean getNoIgnore() {
        return noIgnore;
    }

    public static void setHideAppStore(boolean hideAppStore) {
        UpdateConfig.hideAppStore = hideAppStore;
    }

    public static boolean getHideAppStore() {
        return hideAppStore;
    }

    public static boolean getUseHttps() {
        return UpdateConfig.useHttps;
    }

    public static void setUseHttps(boolean useHttps) {
        UpdateConfig.useHttps = useHttps;
    }

    public static boolean getBroadcastEnabled() {
        return broadcastEnabled;
    }

    public static void setBroadcastEnabled(boolean broadcastEnabled) {
        UpdateConfig.broadcastEnabled = broadcastEnabled;
    }
}
