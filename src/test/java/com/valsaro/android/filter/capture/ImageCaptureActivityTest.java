/*
 * Exercises the filter module's photo capture page with faked cameras and with camera and storage
 * permissions. The first test checks that the back camera (id 0) opens first and that the switch
 * button opens the front camera (id 1). The second test takes two photos in quick succession. It
 * then checks, through ImageCaptureFragment.getPicPaths, that the photos went to two distinct
 * paths.
 */
package com.valsaro.android.filter.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.valsaro.android.filter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.HashSet;
import java.util.List;

/** The photo capture page opens the back camera's preview; its switch button turns to the front camera. */
@RunWith(RobolectricTestRunner.class)
public class ImageCaptureActivityTest {

    /**
     * Registers a camera with the given id and facing, turned 90 degrees, with ShadowCamera.
     */
    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void previewsAndSwitchesCamera() {
        Application app = RuntimeEnvironment.getApplication();
        // Unlike the record page's test, no audio permission is granted here.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);

        ImageCaptureActivity activity = Robolectric.buildActivity(ImageCaptureActivity.class,
                new Intent(app, ImageCaptureActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        activity.findViewById(R.id.iv_switch_camera_orientation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The page must still be open after the switch.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void twoPhotosTakenWithinASecondAreKeptInTwoFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only the back camera is registered; taking photos needs nothing more.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);

        ImageCaptureActivity activity = Robolectric.buildActivity(ImageCaptureActivity.class,
                new Intent(app, ImageCaptureActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment in fl_image_capture_container holds the list of paths for the photos taken
        // so far.
        ImageCaptureFragment fragment = (ImageCaptureFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_image_capture_container);
        for (int shot = 1; shot <= 2; shot++) {
            activity.findViewById(R.id.iv_capture).performClick();
            // Waits up to 500 rounds of 10 ms for the path list to grow to the shot number. The
            // second press comes right after the first photo is recorded, so both shots usually
            // fall within one second.
            for (int i = 0; i < 500 && fragment.getPicPaths().size() < shot; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        List<String> paths = fragment.getPicPaths();
        // Copying into a HashSet drops equal paths: two files give size 2, one reused path gives
        // 1. The message prints the list on failure.
        assertEquals(paths.toString(), 2, new HashSet<>(paths).size());
    }
}
