/*
 * Writes debug messages under the tag "RtLog" only while the private enabled flag is true;
 * otherwise debug returns 0 without logging.
 */
package com.valsaro.minebex.rtlog.utils;

import android.util.Log;

/**
 * 实时日志模块的log输出工具。
 */
public final class RtLogger {
    private static boolean enabled = false;

    public static int debug(String tr) {
        return enabled ? Log.d("RtLog", tr) : 0;
    }
}
