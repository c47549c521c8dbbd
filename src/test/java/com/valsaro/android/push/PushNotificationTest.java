package com.valsaro.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.valsaro.android.uranus.gt.MsgReceiver;
import com.valsaro.android.utils.AndroidUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A Getui payload becomes a notification that opens yuerbaoapp://push with the push target. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void getuiPayloadShowsNotificationOpeningTheTarget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AndroidUtils.setAppContext(app);
        Intent getui = new Intent();
        getui.putExtra("action", 10001);
        getui.putExtra("payload", "{\"title\":\"宝宝疫苗提醒\",\"desc\":\"明天接种\",\"target\":\"yuerbao://yb/tool/vaccine?id=3&x=1\"}"
                .getBytes("UTF-8"));
        new MsgReceiver().onReceive(app, getui);

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        Intent build = broadcasts.get(0);
        assertEquals(HBNotificationBuildReceiver.class.getName(), build.getComponent().getClassName());
        new HBNotificationBuildReceiver().onReceive(app, build);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("宝宝疫苗提醒", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertNotNull(open.getData());
        assertEquals("yuerbaoapp", open.getData().getScheme());
        assertEquals("yuerbao://yb/tool/vaccine?id=3&x=1", open.getData().getQueryParameter("target"));
    }
}
