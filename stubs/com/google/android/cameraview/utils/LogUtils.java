/* Stand-in for the app's in-house fork of Google's cameraview (not served): its log, on android.util.Log. */
package com.google.android.cameraview.utils;

import android.util.Log;

public class LogUtils {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
