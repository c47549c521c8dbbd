/*
 * Schedules daily repeating alarms with AlarmManager and persists each one as JSON in a ".alarm"
 * preferences file keyed by its request code. schedule, rescheduleNextDay and restoreAll all go
 * through setAlarm. setAlarm cancels any earlier entry, stores the alarm and arms an exact RTC
 * broadcast to RepeatAlarmReceiver at the next occurrence of the alarm's hour and minute. cancel
 * removes both the stored JSON and the pending alarm.
 */
package com.obterel.yuerbao.hybrid.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateUtils;

import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.GsonUtils;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;

public class RepeatAlarmScheduler {

    /**
     * Shared by every method; maps the request code as a string to RepeatAlarm JSON.
     */
    private static SharedPreferences prefs;

    /**
     * Created on first use under the class lock, with a second null check so that only one caller
     * opens the file.
     */
    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            synchronized (RepeatAlarmScheduler.class) {
                if (prefs == null) {
                    Context context = AndroidUtils.getAppContext();
                    prefs = context.getSharedPreferences(context.getPackageName() + ".alarm", Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    public static void schedule(int requestCode, RepeatAlarm alarm) {
        setAlarm(requestCode, alarm);
    }

    /**
     * Keeps only the hour and minute of the stored time and applies them to the moment 24 hours
     * from now, along with that moment's seconds and milliseconds. Example: a stored 08:30 handled
     * on Monday at 10:00:15 gives Tuesday 08:30:15.
     */
    public static void rescheduleNextDay(int requestCode) {
        String v = getPrefs().getString(String.valueOf(requestCode), "");
        RepeatAlarm alarm = GsonUtils.fromJson(v, RepeatAlarm.class);
        // A missing or unparsable entry, or one with a zero time, is deleted instead of
        // rescheduled.
        if (alarm == null || alarm.mTime == 0) {
            getPrefs().edit().remove(String.valueOf(requestCode)).apply();
            return;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(alarm.mTime);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        c.setTimeInMillis(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        alarm.mTime = c.getTimeInMillis();
        setAlarm(requestCode, alarm);
    }

    /**
     * cancel also deletes the stored JSON, so the write further down must come after it or the
     * alarm would not survive a restore.
     */
    private static void setAlarm(int requestCode, RepeatAlarm alarm) {
        // cancel first so the pending intent created below stays valid
        cancel(requestCode);
        Context context = AndroidUtils.getAppContext();
        Intent intent = new Intent(context, RepeatAlarmReceiver.class);
        intent.putExtra("request_code", requestCode);
        intent.putExtra("alarm_title", alarm.mTitle);
        intent.putExtra("alarm_msg", alarm.mMsg);
        intent.putExtra("alarm_target", alarm.mTarget);
        // The request code separates pending intents per alarm, and FLAG_UPDATE_CURRENT refreshes
        // the extras of a matching one.
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long time = alarm.mTime;
        long now = System.currentTimeMillis();
        // A past time is moved to today at its hour and minute, or to tomorrow if that has also
        // passed. Example: stored 07:00 and now 09:15 gives today 07:00, which is not after now,
        // so one day is added. Only the armed time changes; the stored mTime keeps its original
        // date.
        if (now > time) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            c.setTimeInMillis(now);
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minute);
            if (c.getTimeInMillis() <= now) {
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
            time = c.getTimeInMillis();
        }
        getPrefs().edit().putString(String.valueOf(requestCode), GsonUtils.toJson(alarm)).apply();
        // setExact is used from API 19, where plain set may be deferred. RTC alarms do not wake a
        // sleeping device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC, time, pi);
        } else {
            am.set(AlarmManager.RTC, time, pi);
        }
    }

    /**
     * PendingIntent matching ignores extras, so this bare intent with the same component and
     * request code matches the scheduled one. FLAG_CANCEL_CURRENT drops the existing intent before
     * AlarmManager.cancel is called.
     */
    public static void cancel(int requestCode) {
        getPrefs().edit().remove(String.valueOf(requestCode)).apply();
        AlarmManager am = (AlarmManager) AndroidUtils.getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(AndroidUtils.getAppContext(), RepeatAlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(AndroidUtils.getAppContext(), requestCode, i, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(pi);
    }

    /**
     * Re-arms every stored alarm through setAlarm and drops entries that cannot be used; a time
     * already in the past is moved forward as setAlarm does.
     */
    public static void restoreAll() {
        Map<String, ?> all = getPrefs().getAll();
        if (CollectionUtils.isEmpty(all)) {
            return;
        }
        Set<String> keys = all.keySet();
        for (String key : keys) {
            int requestCode = AndroidUtils.parseInt(key);
            // Keys that do not yield a positive request code are removed rather than scheduled.
            if (requestCode <= 0) {
                getPrefs().edit().remove(key).apply();
                continue;
            }
            RepeatAlarm alarm = GsonUtils.fromJson((String) all.get(key), RepeatAlarm.class);
            if (alarm == null || alarm.mTime == 0) {
                getPrefs().edit().remove(key).apply();
                continue;
            }
            setAlarm(requestCode, alarm);
        }
    }

}
