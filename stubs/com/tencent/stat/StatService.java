/* Stand-in for the Tencent MTA analytics SDK (com.tencent.stat, not served): events are dropped. */
package com.tencent.stat;

import android.content.Context;

import java.util.Properties;

public final class StatService {
    private StatService() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void trackCustomEvent(Context context, String eventId, String... args) {
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
    }
}
