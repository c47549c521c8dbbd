/*
 * Feeds one JSON push payload to PushManager.receivePushMessage, then reads back what the app
 * posted through the shadowed NotificationManager: the notification's title and text, and the
 * intent saved behind its content PendingIntent.
 */
package com.obterel.yuerbao.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obterel.yuerbao.main.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message becomes a notification that opens its target through the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    @Test
    public void textPushOpensItsTarget() {
        PushManager.receivePushMessage("{\"push_id\":1011103,\"title\":\"发现10张新照片可上传\",\"desc\":\"别忘了与家人一同分享\","
                + "\"target\":\"yuerbao://yb/tool/index\",\"type\":1,\"silent\":1}");

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The test expects the payload's push_id (1011103) to be the notification id, so the
        // notification is looked up under that number.
        Notification notification = shadowOf(manager).getNotification(1011103);
        assertEquals("发现10张新照片可上传", shadowOf(notification).getContentTitle().toString());
        assertEquals("别忘了与家人一同分享", shadowOf(notification).getContentText().toString());

        // The content intent is expected to open SplashActivity, not the target page. The target
        // url travels as the "target" query parameter of the intent's data uri, with source and
        // push_id as extras.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("yuerbao://yb/tool/index", Uri.parse(open.getDataString()).getQueryParameter("target"));
        assertEquals("push", open.getStringExtra("source"));
        assertEquals(1011103, open.getIntExtra("push_id", 0));
    }
}
