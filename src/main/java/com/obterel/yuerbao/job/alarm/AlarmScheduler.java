/*
 * Fallback scheduling for devices without JobScheduler, built on AlarmManager broadcasts to
 * WakeupReceiver. startAlarms registers two inexact repeating wake-up alarms told apart by action
 * and request code: one every two hours from the next full hour, one daily near 20:00.
 * cancelAlarms rebuilds the matching PendingIntent for the two-hour alarm and cancels it. Both
 * return at once when JobScheduler is available or context is null.
 */
package com.obterel.yuerbao.job.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obterel.yuerbao.job.JobManager;
import com.obterel.yuerbao.wakeup.receiver.WakeupReceiver;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.VersionUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlarmScheduler {

    public static void startAlarms(Context context) {
        if (VersionUtils.isJobSchedulerAvailable()) {
            return;
        }

        if (context == null) {
            return;
        }

        Calendar triggerTime = Calendar.getInstance();
        triggerTime.set(Calendar.MINUTE, 0);
        triggerTime.set(Calendar.SECOND, 0);
        triggerTime.set(Calendar.MILLISECOND, 0);
        // Rounds up to the next whole hour: 14:37 becomes 15:00; at 23:37 the hour 24 rolls over
        // to 00:00 the next day because Calendar is lenient by default.
        triggerTime.set(Calendar.HOUR_OF_DAY, triggerTime.get(Calendar.HOUR_OF_DAY) + 1);
        if (LogUtils.debugEnabled) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd G 'at' HH:mm:ss z");
            Log.d(JobManager.logTag, "[startAlarm] time : " + sdf.format(triggerTime.getTimeInMillis()));
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, WakeupReceiver.class);
        i.setAction("com.valsaro.android.alarm");
        // Request code 6666 plus the action identify this alarm; with FLAG_UPDATE_CURRENT a
        // repeated call reuses the PendingIntent, so AlarmManager replaces the earlier alarm
        // rather than adding one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 6666, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerTime.getTimeInMillis(), AlarmManager.INTERVAL_HOUR * 2, pi);
        // Reuses the already advanced Calendar, so the date is today unless the 23:xx rollover
        // moved it to tomorrow; a 20:00 already past is a start time in the past, which fires
        // right away.
        triggerTime.set(Calendar.HOUR_OF_DAY, 20);
        Intent checkSdIntent = new Intent(context, WakeupReceiver.class);
        checkSdIntent.setAction("com.valsaro.android.alarm_sd_check");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 6667, checkSdIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public static void cancelAlarms(Context context) {
        if (VersionUtils.isJobSchedulerAvailable()) {
            return;
        }

        if (context == null) {
            return;
        }
        if (LogUtils.debugEnabled) {
            Log.d(JobManager.logTag, "[cancelAlarm] time: " + System.currentTimeMillis());
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, WakeupReceiver.class);
        i.setAction("com.valsaro.android.alarm");
        // Only the 6666 alarm is cancelled; the daily 6667 alarm stays registered until
        // startAlarms replaces it.
        PendingIntent pi = PendingIntent.getBroadcast(context, 6666, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pi);
    }
}
