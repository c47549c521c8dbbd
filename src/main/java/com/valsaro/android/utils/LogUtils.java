/*
 * Writes to the Android log through static switches that are off by default, so nothing is logged
 * until a caller enables them.
 */
package com.valsaro.android.utils;

import android.util.Log;

public class LogUtils {
    /**
     * Every log method here checks debugEnabled; logError also logs when errorEnabled is set.
     */
    public static boolean debugEnabled = false;
    public static boolean errorEnabled = false;

    public static final void logDebug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static final void logError(String tag, String msg) {
        if (debugEnabled || errorEnabled) {
            Log.e(tag, msg);
        }
    }

    public static final void logInfo(String tag, String msg) {
        if (debugEnabled) {
            Log.i(tag, msg);
        }
    }
}
