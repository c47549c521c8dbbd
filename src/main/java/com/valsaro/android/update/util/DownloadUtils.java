package com.valsaro.android.update.util;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.support.v4.app.NotificationCompat;

import com.valsaro.android.update.DownloadAgent;
import com.valsaro.android.update.HBDownloadingService;
import com.valsaro.android.update.R;

import java.util.List;
import java.util.Map;

public class DownloadUtils {

    /**
     * update Messenger under new key md5
     *
     * @param args
     * @param messengers
     * @param subscriber
     * @return
     */
    public static boolean updateMessenger(DownloadAgent.DownloadArguments args, Map<String, Messenger> messengers, Messenger subscriber) {
        // Replaces the subscriber only under an existing key that equals args.md5 ignoring case,
        // keeping that key's casing. Returns false when md5 is null or no key matches. Overwriting
        // an existing key is not a structural change, so putting while iterating keySet is
        // allowed.
        if (messengers != null) {
            for (String key : messengers.keySet()) {
                if (args.md5 != null && args.md5.equalsIgnoreCase(key)) {
                    messengers.put(key, subscriber);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Generate a notification id.
     * Generates an id for {@link android.app.NotificationManager#notify(int, android.app.Notification)}
     * Warning: the id should be a unique values for each file download.
     *
     * @param args arguments of the request.
     * @return an id.
     */
    public static int generateNotificationId(DownloadAgent.DownloadArguments args) {
        // Adds the current time to the shifted hashes so repeated downloads of the same file get
        // different ids. The long sum is truncated to int before abs is taken.
        return Math.abs((int) ((args.title.hashCode() >> 2)
                + (args.path.hashCode() >> 3)
                + System.currentTimeMillis()));
    }

    /**
     * Build a progress notification for downloading.
     *
     * @param ctx  context
     * @param args arguments of the request.
     */
    public static NotificationCompat.Builder buildProgressNotification(Context ctx, DownloadAgent.DownloadArguments args, int percent) {
        // Uses the application context so the returned builder holds no reference to a
        // shorter-lived context.
        ctx = ctx.getApplicationContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
        // Progress is out of 100, so percent is expected in 0..100.
        builder.setTicker(ctx.getString(R.string.update_start_download_notification))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentIntent(PendingIntent.getActivity(ctx, 0,
                        new Intent(), PendingIntent.FLAG_UPDATE_CURRENT))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(ctx.getString(R.string.update_download_notification_prefix) + args.title)
                .setProgress(100, percent, false);
        return builder;
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Only a foreground process named exactly as the package counts; secondary
                // processes named package:suffix do not.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An Entry with this Download request.
     */
    public static class DownloadEntry {

        /**
         * Fixed at three slots; callers index 0 to 2.
         */
        public final long[] timestamps = new long[3];

        /**
         * Id of the task
         */
        public final int taskId;
        /**
         * task request arguments
         */
        public final DownloadAgent.DownloadArguments request;
        /**
         * Notification builder
         */
        public NotificationCompat.Builder notificationBuilder;
        /**
         * Worker of the downloading service handling this task
         */
        public HBDownloadingService.DownloadWorker service;


        public DownloadEntry(DownloadAgent.DownloadArguments request, int taskId) {
            this.taskId = taskId;
            this.request = request;
        }

        public void register(Map<String, DownloadEntry> entries) {
            // Keyed by md5, so a second entry with the same md5 replaces the first, and unregister
            // removes whichever entry currently holds that key.
            entries.put(request.md5, this);
        }

        public void unregister(Map<String, DownloadEntry> entries) {
            entries.remove(request.md5);
        }
    }


}
