package com.obterel.yuerbao.wakeup;

import com.valsaro.android.utils.LogUtils;

/**
 * Logging of the wake-up module: on in debug builds.
 */
public class WakeupConfig {
    public static final String TAG = "Wakeup";
    public static boolean debug = LogUtils.debugEnabled;
    public static boolean DEBUG = LogUtils.debugEnabled;
}
