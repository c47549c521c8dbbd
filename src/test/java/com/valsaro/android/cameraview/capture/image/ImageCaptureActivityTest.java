/*
 * Drives the photo capture page under Robolectric with camera, audio and storage permissions
 * granted. One test fakes a back camera and presses capture until the shown count reaches the
 * limit of 2, then checks that one more press only raises the limit toast. The other opens the
 * page with a sticker url and reads it back from the capture config handed to the fragment tagged
 * CameraCaptureFragment. The main looper is idled after each step so that posted work runs before
 * the next check.
 */
package com.valsaro.android.cameraview.capture.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.valsaro.android.cameraview.R;
import com.valsaro.android.cameraview.utils.CaptureConfig;
import com.valsaro.android.utils.ToastUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** The photo capture page takes no more pictures than the "max_pic_count" it is opened with. */
@RunWith(RobolectricTestRunner.class)
public class ImageCaptureActivityTest {

    @Test
    public void takesNoMorePicturesThanItsLimit() throws Exception {
        ToastUtils.cancelToast(); // the toast is kept across applications; start with a fresh one
        Application app = RuntimeEnvironment.getApplication();
        // All three permissions are granted before the page is built, so no permission request
        // stands between the test and the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Registers camera 0 as a back camera turned 90 degrees, so the shadow has a camera to
        // open.
        ShadowCamera.addCameraInfo(0, info);

        // max_pic_count 2 is the limit that the loop below reaches and the third press runs into.
        ImageCaptureActivity activity = Robolectric.buildActivity(ImageCaptureActivity.class,
                new Intent(app, ImageCaptureActivity.class).putExtra("max_pic_count", 2)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Switches to the photo tab before any capture; the idle after it lets the switch take
        // effect.
        activity.findViewById(R.id.tv_page_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView count = (TextView) activity.findViewById(R.id.tv_take_pic_count);
        for (int shot = 1; shot <= 2; shot++) {
            activity.findViewById(R.id.iv_capture).performClick();
            // Capture completes later, so this waits up to 500 rounds of 10 ms (about 5 s) for the
            // counter to show the shot number. It idles the looper each round so that results
            // posted back get applied.
            for (int i = 0; i < 500 && !Integer.toString(shot).equals(count.getText().toString()); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // After shot 1 the count reads "1", and after shot 2 it reads "2". A timeout leaves
            // the old text and fails here.
            assertEquals(Integer.toString(shot), count.getText().toString());
        }
        // A third press only says the limit.
        activity.findViewById(R.id.iv_capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Read from the latest toast, which is why cancelToast ran at the start of the test.
        assertEquals("最多只能拍2张哦~", ShadowToast.getTextOfLatestToast());
    }

    /**
     * No camera info is added here; the check only reads the arguments of the capture fragment.
     */
    @Test
    public void handsTheStickerItIsOpenedWithToTheCapturePage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageCaptureActivity activity = Robolectric.buildActivity(ImageCaptureActivity.class,
                new Intent(app, ImageCaptureActivity.class).putExtra("sticker", "http://s.example/cat.zip")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The sticker extra reaches the fragment as stickerUrl inside the capture_config
        // parcelable in its arguments.
        CaptureConfig config = activity.getSupportFragmentManager().findFragmentByTag("CameraCaptureFragment")
                .getArguments().getParcelable("capture_config");
        assertEquals("http://s.example/cat.zip", config.stickerUrl);
    }
}
