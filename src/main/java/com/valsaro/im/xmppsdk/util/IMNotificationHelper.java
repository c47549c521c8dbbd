/*
 * Keeps, for each chat partner uid, a stable notification id and a message count, and posts
 * notifications on one channel. addNewNotification hands out ids from a counter that starts at
 * 1000, so later messages from the same partner reuse one id and showNotification replaces the
 * earlier notification. The count map is only exposed here, and callers update it through its
 * getter. Both maps live in memory, so ids restart at 1000 in a new process.
 */
package com.valsaro.im.xmppsdk.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One system notification per chat partner: its id and how many messages it counts.
 */
public class IMNotificationHelper {

    private static final String CHANNEL_ID = "im_message";
    private static IMNotificationHelper instance;

    private final Context context;
    private final Map<String, Integer> notificationCounts = new ConcurrentHashMap<>();
    private final Map<String, Integer> notificationIds = new ConcurrentHashMap<>();
    private int nextId = 1000;

    private IMNotificationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized IMNotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IMNotificationHelper(context);
        }
        return instance;
    }

    public Map<String, Integer> getNotificationCountMap() {
        return notificationCounts;
    }

    public Map<String, Integer> getNotificationIdMap() {
        return notificationIds;
    }

    /** The notification id of the partner, the same for all its messages. */
    public synchronized int addNewNotification(String uid) {
        Integer id = notificationIds.get(uid);
        if (id == null) {
            // Synchronized so two threads never take the same id; the first partner gets 1000 and
            // the next gets 1001.
            id = nextId++;
            notificationIds.put(uid, id);
        }
        return id;
    }

    public void showNotification(int id, String title, String content, Bitmap icon, PendingIntent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Needed on Android O and later; creating a channel with an existing id does not add a
            // second one.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "IM", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Falls back to a platform chat icon when the app declares no icon.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.sym_action_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setLargeIcon(icon)
                .setContentIntent(intent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
