/* Stand-in for the Tencent Bugly crash-report SDK (com.tencent.bugly, not served): nothing is reported; caught
   exceptions handed in are only logged. */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public final class CrashReport {
    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
    }

    public static void postCatchedException(Throwable throwable) {
        Log.w("CrashReport", "caught exception", throwable);
    }

    public static void setUserId(String userId) {
    }

    public static void setIsDevelopmentDevice(Context context, boolean development) {
    }

    public static class UserStrategy {
        public UserStrategy(Context context) {
        }

        public void setAppChannel(String channel) {
        }

        public void setAppVersion(String version) {
        }

        public void setAppPackageName(String packageName) {
        }

        public void setAppReportDelay(long delay) {
        }
    }
}
