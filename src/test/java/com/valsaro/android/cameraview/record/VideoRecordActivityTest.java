/*
 * Opens the video record page with two faked cameras and a capture config for recording. The back
 * camera is id 0 and the front camera is id 1. The test checks which camera id ShadowCamera last
 * opened, first after startup and then after a tap on the switch button. The activity must still
 * be running at the end.
 */
package com.valsaro.android.cameraview.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.valsaro.android.cameraview.R;
import com.valsaro.android.cameraview.utils.CaptureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** The video record page (action com.valsaro.android.video_record) previews the back camera; its switch turns to the front one. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordActivityTest {

    /**
     * Registers a camera with the given id and facing, turned 90 degrees, with ShadowCamera so the
     * page can find and open it.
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
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        CaptureConfig config = new CaptureConfig();
        // recordMode and captureType are both set to 1, and the page receives the whole config
        // through the capture_config extra.
        config.recordMode = 1;
        config.captureType = 1;
        // The intent carries the record action as well as the explicit class, so the page is
        // opened the way that action would open it.
        Intent intent = new Intent("com.valsaro.android.video_record").setClass(app, VideoRecordActivity.class)
                .putExtra("capture_config", config);

        VideoRecordActivity activity = Robolectric.buildActivity(VideoRecordActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Id 0 is the back camera, so the preview starts on the back camera.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        activity.findViewById(R.id.iv_switch_camera_orientation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the switch the front camera, id 1, is the last one opened. isFinishing staying
        // false shows the switch did not close the page.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertFalse(activity.isFinishing());
    }
}
