/*
 * Puts one release into the HybridBackend and calls AutoUpdateService.onStartCommand directly
 * twice, polling the application shadow for the activity each call starts. The first call yields
 * the offer intent, which must show the release message in UpdateDialogActivity. The release
 * parcel from that offer is passed back in the second call, and the resulting ACTION_VIEW intent
 * must point at a file holding exactly the release bytes.
 */
package com.obterel.yuerbao.hybrid.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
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
import java.nio.file.Files;

import backend.BackendServer;

/**
 * AutoUpdateService asks the backend for the newest release: a newer one opens UpdateDialogActivity
 * with it; handed back that release, the service downloads it and opens the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateServiceTest {
    /**
     * The service starts activities through the application, so launches are read from this
     * application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 100 times with 50 ms sleeps, about five seconds in all, idling the main looper
     * each round so work posted from other threads runs. It returns null if nothing started, and
     * the caller then fails on getComponent.
     */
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
    public void newerReleaseIsOfferedThenDownloadedAndInstalled() throws Exception {
        BackendServer backend = HybridBackend.start();
        // Version 2 named 2.0.0; the message is what the dialog must show and the bytes are what
        // the downloaded file must contain.
        backend.store().addRelease(2, "2.0.0", "Faster pages", "apk bytes".getBytes());
        AutoUpdateService service = Robolectric.buildService(AutoUpdateService.class).create().get();

        service.onStartCommand(new Intent().putExtra("showtoast", true), 0, 1);
        Intent offer = awaitStarted();
        assertEquals(UpdateDialogActivity.class.getName(), offer.getComponent().getClassName());
        // Building the activity with the offer intent shows the dialog, which is then taken as the
        // latest AlertDialog.
        Robolectric.buildActivity(UpdateDialogActivity.class, offer).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Faster pages", ((TextView) dialog.findViewById(R.id.tv_update_msg)).getText().toString());

        // What the dialog's confirm button hands the service.
        Parcelable release = offer.getParcelableExtra("update_info");
        // A command carrying the info extra, with a new startId, takes the download and install
        // path instead of the check.
        service.onStartCommand(new Intent().putExtra("info", release), 0, 2);
        Intent install = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install URI's path is read as a local file, so its contents must equal the release
        // bytes.
        assertEquals("apk bytes", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
    }
}
