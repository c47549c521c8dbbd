/*
 * Tracks the difference between server and device clocks in whole seconds, so server-relative
 * times can be derived from the local clock. It also compares calendar days and formats
 * timestamps. A server time set through setServerTime feeds serverTimeElapsed and
 * getServerTimeMillis. Before any server time is set, the offset is 0.
 */
package com.valsaro.android.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间工具类，用于辅助计算本地时间和服务器的时间差值
 *
 */
public class TimeUtils {
    /**
     * -1 means unset and 1 means set. Only isServerTimeSet reads this flag; the offset below is
     * used regardless.
     */
    private static int serverTimeSet = -1;
    /**
     * Server seconds minus local seconds. Positive when the server clock is ahead.
     */
    private static long serverTimeOffset = 0;

    /**
     * 设置服务器时间（单位为秒）
     * @param serverSeconds
     */
    public static void setServerTime(long serverSeconds) {
        serverTimeSet = 1;
        // For example, a server time of 1000 s with a local time of 990 s stores an offset of 10.
        serverTimeOffset = serverSeconds - (System.currentTimeMillis()/1000);
    }

    public static boolean isServerTimeSet() {
        return serverTimeSet == -1 ? false : true;
    }

    public static void resetServerTime() {
        // Clears only the flag. serverTimeOffset keeps its last value, so the elapsed and
        // millisecond methods still apply it.
        serverTimeSet = -1;
    }

    /**
     * 获得相对于服务器当前时间逝去的时间
     * @param serverTime 服务器时间戳
     * @return 服务器当前时间和服务器时间 serverTime 逝去的时间。
     */
    public static long serverTimeElapsed(long serverTime) {
        // Estimated server now minus the given server time. With offset 10, local 1990 and
        // serverTime 1500, the result is 500 seconds.
        return ((System.currentTimeMillis() / 1000) + serverTimeOffset) - serverTime;
    }

    /**
     * 获取服务器和本地的时间差
     */
    public static long getServerTimeOffset() {
        return serverTimeOffset;
    }

    /**
     * 判断两个时间是否是同一天（时间单位为秒）
     */
    public static boolean isSameDaySeconds(long seconds1, long seconds2) {
        // Both calendars use the device's default time zone, so days are compared in local time.
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(seconds1 * 1000);

        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(seconds2 * 1000);

        // The zero-based month is the same on both sides, so the "year-month-day" strings match
        // only on the same calendar day.
        String date1 = "" + c1.get(Calendar.YEAR) + "-" + c1.get(Calendar.MONTH) + "-" + c1.get(Calendar.DAY_OF_MONTH);
        String date2 = "" + c2.get(Calendar.YEAR) + "-" + c2.get(Calendar.MONTH) + "-" + c2.get(Calendar.DAY_OF_MONTH);
        return TextUtils.equals(date1, date2);
    }

    /**
     * 判断两个时间是否是同一天（时间单位为毫秒）
     */
    public static boolean isSameDayMillis(long millis1, long millis2) {
        // Same comparison as isSameDaySeconds, but the inputs are already in milliseconds.
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(millis1);

        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(millis2);

        String date1 = "" + c1.get(Calendar.YEAR) + "-" + c1.get(Calendar.MONTH) + "-" + c1.get(Calendar.DAY_OF_MONTH);
        String date2 = "" + c2.get(Calendar.YEAR) + "-" + c2.get(Calendar.MONTH) + "-" + c2.get(Calendar.DAY_OF_MONTH);
        return TextUtils.equals(date1, date2);
    }

    /**
     * 把毫秒时间戳格式化成 2012-12-12 这样的格式
     */
    public static String formatDate(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting is fixed to GMT+8, unlike the day comparisons, which use the device zone.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return sdf.format(millis);
    }

    /**
     * 把时间戳（秒）转为格式化时间
     */
    public static String formatTime(String format, long timeStamp) {
        // The input is seconds and is scaled to milliseconds. An invalid pattern makes
        // SimpleDateFormat throw IllegalArgumentException.
        Date date = new Date(timeStamp * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return sdf.format(date);
    }

    /**
     * 获取精确到毫秒的服务器时间
     */
    public static long getServerTimeMillis() {
        // The offset has whole-second precision, so only the local clock contributes sub-second
        // accuracy.
        return System.currentTimeMillis() + serverTimeOffset * 1000;
    }
}
