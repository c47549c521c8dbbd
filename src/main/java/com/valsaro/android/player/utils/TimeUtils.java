/*
 * Static helper that formats durations given in seconds.
 */
package com.valsaro.android.player.utils;

import java.util.Locale;

public class TimeUtils {

    /** Seconds as "mm:ss", e.g. 185 gives "03:05". */
    public static String formatDuration(long seconds) {
        // Minutes don't wrap into hours, so 3725 gives "62:05".
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
