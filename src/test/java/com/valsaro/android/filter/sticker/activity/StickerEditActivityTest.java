/*
 * Builds a 40×30 JPEG and opens the sticker editor on its path. The test waits for the picture to
 * show, presses complete and waits for the page to finish. The result must be RESULT_OK, with an
 * OutputPaths list whose first file sits in a folder named yuerbao and decodes to the same 40×30
 * size. idleUntil is the wait used between these steps.
 */
package com.valsaro.android.filter.sticker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.ImageView;

import com.valsaro.android.filter.FilterInitial;
import com.valsaro.android.filter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The sticker editor (yb/time/sticker_edit) on a photo: done saves the picture to the album and hands its path back. */
@RunWith(RobolectricTestRunner.class)
public class StickerEditActivityTest {

    /**
     * Polls up to 100 times, 20 ms apart, idling the main looper each round. It returns quietly on
     * timeout, so the assertions after each wait are what fail.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void doneSavesThePicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FilterInitial.init(app);
        File photo = new File(app.getCacheDir(), "sticker_photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // InputPath carries a single path as a string, not as a list.
        Intent intent = new Intent(app, StickerEditActivity.class).putExtra("com.valsaro.android.InputPath", photo.getAbsolutePath());

        final StickerEditActivity activity = Robolectric.buildActivity(StickerEditActivity.class, intent).setup().get();
        final ImageView picture = activity.findViewById(R.id.lsq_imageView);
        // Waits until the image view has a drawable, that is, until the photo has loaded, before
        // pressing complete.
        idleUntil(() -> picture.getDrawable() != null);
        activity.findViewById(R.id.lsq_bar_completeButton).performClick();
        idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<String> output = shadowOf(activity).getResultIntent().getStringArrayListExtra("com.valsaro.android.OutputPaths");
        File saved = new File(output.get(0));
        // Only the name of the parent directory is checked, not the full path of the saved file.
        assertEquals("yuerbao", saved.getParentFile().getName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the width and height, without allocating pixels. The 40
        // and 30 match the input, so saving kept the picture's size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getAbsolutePath(), options);
        assertEquals(40, options.outWidth);
        assertEquals(30, options.outHeight);
    }
}
