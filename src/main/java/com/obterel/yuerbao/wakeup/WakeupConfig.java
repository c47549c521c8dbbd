package com.obterel.yuerbao.wakeup;

import com.valsaro.android.utils.LogUtils2;

/**
 * Logging of the wake-up module: on in debug builds.
 */
public class WakeupConfig {
    public static final String TAG = "Wakeup";
    public static boolean debug = LogUtils2.debugEnabled;
    public static boolean DEBUG = LogUtils2.debugEnabled;
}
