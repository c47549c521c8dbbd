package com.obterel.yuerbao.hybrid.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obterel.yuerbao.hybrid.HybridBackend;
import com.valsaro.android.yuerbaobase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import backend.BackendServer;

/**
 * AutoUpdateService asks the backend for the newest release; a newer one opens UpdateDialogActivity,
 * whose buttons download and install it, or leave a notification for later.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent awaitStarted() throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void newerReleaseIsOfferedDownloadedAndInstalled() throws Exception {
        BackendServer backend = HybridBackend.start();
        backend.store().addRelease(2, "2.0.0", "Faster pages", "apk bytes".getBytes());

        Robolectric.buildService(AutoUpdateService.class, new Intent().putExtra("showtoast", true)).create().startCommand(0, 1);
        Intent offer = awaitStarted();
        assertEquals(UpdateDialogActivity.class.getName(), offer.getComponent().getClassName());

        UpdateDialogActivity dialogActivity = Robolectric.buildActivity(UpdateDialogActivity.class, offer).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Faster pages", ((TextView) dialog.findViewById(R.id.tv_update_msg)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogActivity.isFinishing());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("DBG notifs=" + shadowOf(notifications).getAllNotifications().size());
        try { android.app.PendingIntent.getService(app, 0, new Intent(app, AutoUpdateService.class), android.app.PendingIntent.FLAG_UPDATE_CURRENT); System.out.println("DBG pi ok"); } catch (Throwable t) { System.out.println("DBG pi " + t); }
        assertNotNull(shadowOf(notifications).getNotification(1));

        // Accepting hands the release to the service, which downloads it and opens the installer.
        AutoUpdateService service = Robolectric.buildService(AutoUpdateService.class,
                shadowOf(dialogActivity).getNextStartedService()).create().get();
        Robolectric.buildActivity(UpdateDialogActivity.class, offer).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        service.onStartCommand(download, 0, 2);
        Intent install = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("apk bytes", new String(java.nio.file.Files.readAllBytes(new File(install.getData().getPath()).toPath())));
    }
}
