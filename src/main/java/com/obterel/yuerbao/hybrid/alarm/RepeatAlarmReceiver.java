/*
 * Turns a fired alarm broadcast into a notification. onReceive reads the extras that
 * RepeatAlarmScheduler packs and passes them to showAlarm. showAlarm throttles per request code
 * through a stored timestamp, resolves an activity through HBRouter, and copies the URL or the
 * target's query parameters into the launch intent. It then posts the notification.
 */
package com.obterel.yuerbao.hybrid.alarm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.utils.NotificationHelper;
import com.valsaro.android.utils.PreferenceUtils;

public class RepeatAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String target = intent.getStringExtra("alarm_target");
        // Broadcasts without a target are ignored, and the request code falls back to 0 when the
        // extra is absent.
        if (!TextUtils.isEmpty(target)) {
            String title = intent.getStringExtra("alarm_title");
            String msg = intent.getStringExtra("alarm_msg");
            int requestCode = intent.getIntExtra("request_code", 0);
            showAlarm(context, target, title, msg, requestCode);
        }
    }

    /**
     * Synchronized on the class so that two callers cannot interleave the read, compare and write
     * of the last-shown timestamp and both pass the throttle.
     */
    public static synchronized void showAlarm(Context context, String target, String title, String msg, int requestCode) {
        String key = "alarm_last_show_time_" + requestCode;
        long lastShow = PreferenceUtils.getLong(context, key);
        long now = System.currentTimeMillis();
        // Example: shown at 09:00 and called again at 09:30, the 1,800,000 ms gap is under
        // 3,600,000, so it returns; the timestamp is keyed by request code, so other alarms are
        // unaffected.
        if (now - lastShow < 60 * 60 * 1000) {  // 1小时内最多推一次
            return;
        }
        // The timestamp is saved before routing, so a later routing failure still counts as a show
        // for the next hour.
        PreferenceUtils.putLong(context, key, now);

        Intent i = null;
        Class activity = null;
        // Web URLs open the fixed webview route with the URL as an extra; any other target is
        // itself the route.
        boolean isWeb = target.startsWith("http://") || target.startsWith("https://");
        try {
            if (isWeb) {
                activity = HBRouter.getActivityName("http://bb/base/webview");
            } else {
                activity = HBRouter.getActivityName(target);
            }
            // An unresolved route or a lookup exception ends the call without posting anything.
            if (activity == null) {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        i = new Intent(context, activity);
        if (isWeb) {
            i.putExtra("url", target);
        } else {
            Uri u = Uri.parse(target);
            for (String param : u.getQueryParameterNames()) {
                String v = u.getQueryParameter(param);
                if (!TextUtils.isEmpty(v)) {
                    i.putExtra(param, v);
                }
            }
        }
        // requestCode serves as both the notification id argument and the PendingIntent request
        // code, so launch intents for different alarms stay distinct.
        NotificationHelper.showNotification(context, requestCode, title, msg,
                PendingIntent.getActivity(context, requestCode, i, 134217728), false);
    }
}
