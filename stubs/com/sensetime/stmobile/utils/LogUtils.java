/* Stand-in for the SenseTime STMobile SDK (not served). Replaces com.sensetime.stmobile.utils.LogUtils. */
package com.sensetime.stmobile.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "STMobile";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
