/*
 * Time helpers on local-calendar dates: a chat-style relative label built on today's local
 * midnight from getTodayStartMillis, plus same-day, same-year and before-today checks. Every
 * method here that takes a timestamp expects seconds and multiplies by 1000.
 */
package com.valsaro.android.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtils {

    /**
     * 相对时间格式：
     * 当天显示为 HH:mm
     * 昨天显示为 昨天
     * 之前六天内显示为 星期X
     * 更早显示为 yy/MM/dd
     *
     * @param createdTime 秒级时间戳，不大于0时返回null
     */
    public static String formatRelativeTime(int createdTime) {
        if (createdTime <= 0)
            return null;

        String r = null;
        String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
        SimpleDateFormat sf_day = new SimpleDateFormat("yy/MM/dd");
        SimpleDateFormat sf_time = new SimpleDateFormat("HH:mm");
        long actionTime = createdTime * 1000L;
        long now = System.currentTimeMillis();
        long todayStart = getTodayStartMillis();
        // Start of the day six days before today, so today and the six days before it form the
        // weekday window.
        long weekStart = todayStart - 6 * 24 * 3600 * 1000L;

        // Reduces to actionTime > todayStart, so any later time, future included, shows as HH:mm.
        if (now - actionTime < now - todayStart) {
            r = sf_time.format(actionTime);
        } else if (now - actionTime < now - weekStart) {
            // Example: with todayStart T, a time at T minus 30 hours fails this check but passes
            // the week check, so it gets a weekday name.
            if (now - actionTime < now - (todayStart - 24 * 3600 * 1000L)) {
                r = "昨天";
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(actionTime);
                // DAY_OF_WEEK runs SUNDAY=1 to SATURDAY=7, so subtracting 1 indexes WEEK from 星期日;
                // Wednesday (4) gives 星期三.
                int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                r = WEEK[(day < 0 ? 0 : day)];
            }
        } else {
            r = sf_day.format(actionTime);
        }

        return r;
    }

    public static long getTodayStartMillis() {
        Calendar todayStart = Calendar.getInstance();
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        return todayStart.getTimeInMillis();
    }

    public static boolean isSameDay(long time, long time1) {
        // The local variable named Calendar hides the class, so constants below are written as
        // java.util.Calendar.
        Calendar Calendar = java.util.Calendar.getInstance();
        Calendar.setTimeInMillis(time * 1000);

        Calendar Calendar1 = java.util.Calendar.getInstance();
        Calendar1.setTimeInMillis(time1 * 1000);

        return TextUtils.equals(String.valueOf(Calendar.get(java.util.Calendar.YEAR)) + "-" +
                        Calendar.get(java.util.Calendar.MONTH) + "-" +
                        Calendar.get(java.util.Calendar.DATE),
                String.valueOf(Calendar1.get(java.util.Calendar.YEAR)) + "-" +
                        Calendar1.get(java.util.Calendar.MONTH) + "-" +
                        Calendar1.get(java.util.Calendar.DATE));
    }

    public static boolean isSameYear(long time, long time1) {
        Calendar Calendar = java.util.Calendar.getInstance();
        Calendar.setTimeInMillis(time * 1000);

        Calendar Calendar1 = java.util.Calendar.getInstance();
        Calendar1.setTimeInMillis(time1 * 1000);

        return Calendar.get(java.util.Calendar.YEAR) == Calendar1.get(java.util.Calendar.YEAR);
    }

    public static boolean isBeforeToday(long relativeTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(System.currentTimeMillis());
        // Zero-padded yyyy-MM-dd strings sort like dates, so compareTo < 0 means an earlier local
        // day; today itself gives false.
        String time = sdf.format(relativeTime * 1000);
        return time.compareTo(today) < 0;
    }
}
