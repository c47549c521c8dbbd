/*
 * Writes a 400×200 blue PNG and opens the crop page on it with a 1:1 aspect ratio. The test waits
 * for loading to end, picks the crop menu item and waits for the page to finish. The result must
 * be RESULT_OK with an output path that decodes to a square as high as the source. Native graphics
 * mode gives real bitmaps, so the decoded output has real dimensions.
 */
package com.valsaro.android.image.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.valsaro.android.image.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The crop page loads a picture, and its crop menu writes the framed part (1:1 here) as a new image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropActivityTest {

    /**
     * Idles before sleeping in each round, for up to 500 rounds of 10 ms. On timeout it returns,
     * and the next assertion fails.
     */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void cropsToTheFramedSquare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File input = new File(app.getCacheDir(), "wide.png");
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // A solid colour is enough, since only the size of the cropped image is checked.
        source.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(input)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent intent = new Intent(app, ImageCropActivity.class)
                .putExtra(CropIntentKeys.inputPathKey, input.getAbsolutePath())
                .putExtra(CropIntentKeys.aspectRatioXKey, 1)
                .putExtra(CropIntentKeys.aspectRatioYKey, 1);
        // visible() attaches the window, so the views are laid out and have a size.
        ActivityController<ImageCropActivity> controller = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().visible();
        final ImageCropActivity activity = controller.get();
        // Loading counts as done once the progress view is no longer VISIBLE.
        idleUntil(() -> activity.findViewById(R.id.progress_view).getVisibility() != android.view.View.VISIBLE);

        // Fires the menu item as if the user had chosen it from the options menu.
        shadowOf(activity).clickMenuItem(R.id.menu_crop);
        idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String outputPath = shadowOf(activity).getResultIntent().getStringExtra(CropIntentKeys.outputPathKey);
        assertNotNull(outputPath);
        Bitmap cropped = BitmapFactory.decodeFile(outputPath);
        assertNotNull(cropped);
        // the whole 200 px height, as wide as it is high
        assertEquals(200, cropped.getHeight());
        // A 1:1 frame inside a 400×200 picture is at most 200×200, so a full 200 height means a
        // width of 200 as well.
        assertEquals(cropped.getHeight(), cropped.getWidth());
    }
}
