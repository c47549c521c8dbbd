/* Stand-in for the Qupai SDK's logger (Qupai recorder SDK, not served): on android.util.Log. */
package com.duanqu.common.logger;

import android.util.Log;

public class Logger {
    private static final Logger DEFAULT = new Logger();

    public static Logger getDefaultLogger() {
        return DEFAULT;
    }

    public void d(String message) {
        Log.d("Qupai", message);
    }

    public void e(String message) {
        Log.e("Qupai", message);
    }
}
