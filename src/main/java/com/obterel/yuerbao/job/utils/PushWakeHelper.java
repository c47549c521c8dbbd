/*
 * Counts the images the media store lists as taken since local midnight and, if there are any,
 * shows one notification carrying the newest image, resized to 512 by 256 and centre-cropped.
 * Tapping it opens SplashActivity with a push deep link and source extras. Nothing happens for a
 * signed-out user; the query and the bitmap load run on the shared executor, away from the
 * caller's thread.
 */
package com.obterel.yuerbao.job.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.main.activity.SplashActivity;
import com.obterel.yuerbao.utils.NotificationHelper;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.io.File;
import java.util.Calendar;

/**
 * The daily local push (job 911 / the SD-check alarm, at 20:00): when the signed-in user took
 * photos today, a notification with the newest one says how many there are and opens the baby's
 * time line to upload them (source "wakeup_push").
 */
public class PushWakeHelper {
    /**
     * Serves both as notification id and PendingIntent request code, so each new push replaces the
     * previous notification and, with FLAG_UPDATE_CURRENT, the previous intent's extras.
     */
    static final int NOTIFICATION_ID = 0x7e2;

    public static void triggerPush() {
        final Context context = AndroidUtils.getAppContext();
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        AndroidUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Midnight today in the device's time zone; DATE_TAKEN is in milliseconds, so a
                // photo from 08:00 today passes ">=" and one from last night does not.
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                int count;
                String newest;
                Cursor cursor;
                try {
                    cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.DATE_TAKEN + ">=?",
                            new String[]{String.valueOf(today.getTimeInMillis())}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
                } catch (SecurityException e) {
                    // No storage permission: nothing to count.
                    return;
                }
                // A null cursor means the provider gave no result, which is treated like zero
                // photos.
                if (cursor == null) {
                    return;
                }
                try {
                    count = cursor.getCount();
                    // Rows are sorted by DATE_TAKEN descending, so the first row's DATA column is
                    // the newest photo's path, while count covers every row.
                    newest = cursor.moveToFirst() ? cursor.getString(0) : null;
                } finally {
                    // Closed in finally so the cursor is released even if reading it throws.
                    cursor.close();
                }
                if (count == 0) {
                    return;
                }
                // With no path there is no picture, and push_is_image then tells the opened page
                // false.
                Bitmap picture = newest == null ? null
                        : ImageLoader.with(context).load(new File(newest)).resize(512, 256).centerCrop().loadBitmap();
                Intent intent = new Intent(context, SplashActivity.class);
                // The target link is URL-encoded so that its "://" and slashes stay inside one
                // query parameter value.
                intent.setData(Uri.parse("yuerbaoapp://push?target=" + Uri.encode("yuerbao://yb/tool/index")));
                intent.putExtra("source", "wakeup_push");
                intent.putExtra("push_is_image", picture != null);
                // Android 12 and later require a mutability flag, and FLAG_IMMUTABLE meets that
                // requirement.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationHelper.showImageNotification(context, NOTIFICATION_ID, picture, "发现" + count + "张新照片可上传",
                        "别忘了与家人一同分享宝宝成长点滴", pendingIntent, false, 0);
            }
        });
    }
}
