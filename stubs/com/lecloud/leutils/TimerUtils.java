/* Stand-in for the LeCloud player utilities (com.lecloud, not served). Replaces TimerUtils: play time as text. */
package com.lecloud.leutils;

import java.util.Locale;

public class TimerUtils {

    /** Seconds as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String stringForTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
