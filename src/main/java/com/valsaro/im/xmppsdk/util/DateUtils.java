package com.valsaro.im.xmppsdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Message times: the 17-digit stamp yyyyMMddHHmmssSSS.
 */
public class DateUtils {

    public static final String CHAT_TIME_FORMAT = "yyyyMMddHHmmssSSS";

    /** Two messages closer than this share one shown time. */
    private static final long CLOSE_ENOUGH_MILLIS = 5 * 60 * 1000L;

    public static String formatChatTime(long millis) {
        return new SimpleDateFormat(CHAT_TIME_FORMAT, Locale.US).format(new Date(millis));
    }

    private static Date parse(String chatTime) {
        if (chatTime == null || chatTime.length() != CHAT_TIME_FORMAT.length()) {
            return null;
        }
        try {
            return new SimpleDateFormat(CHAT_TIME_FORMAT, Locale.US).parse(chatTime);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The stamp in milliseconds since the epoch, as text; null when it does not parse. */
    public static String chatTimeToTime(String chatTime) {
        Date date = parse(chatTime);
        return date == null ? null : String.valueOf(date.getTime());
    }

    /** The stamp as shown above a message: time of day today, else with the day. */
    public static String rebuildChatTime(String chatTime) {
        Date date = parse(chatTime);
        if (date == null) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String pattern;
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR) == 1) {
            pattern = "昨天 HH:mm";
        } else {
            pattern = "MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** True when both stamps parse and lie within five minutes of each other. */
    public static boolean isCloseEnough(String chatTime, String otherChatTime) {
        Date a = parse(chatTime);
        Date b = parse(otherChatTime);
        return a != null && b != null && Math.abs(a.getTime() - b.getTime()) < CLOSE_ENOUGH_MILLIS;
    }
}
