/*
 * Writes a 40×30 JPEG to the cache and opens the photo editor on it through the intent that
 * ImageEditHelper builds. The test presses done without editing. It checks that the activity
 * finishes with RESULT_OK and that ImageEditHelper.getEditImageResult reads the same path list
 * back from the result intent. FilterInitial.init runs before the editor is built.
 */
package com.valsaro.android.filter.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.valsaro.android.filter.FilterInitial;
import com.valsaro.android.filter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/** The photo editor (yb/base/image_edit) opened on a photo: done without an edit hands the photo back as it was. */
@RunWith(RobolectricTestRunner.class)
public class ImageEditActivityTest {

    @Test
    public void doneHandsBackThePhotos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FilterInitial.init(app);
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Any decodable image will do; the editor hands it back unchanged.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList(photo.getAbsolutePath()));
        // The helper fills the extras, and setClass points the intent at the activity directly.
        // The second argument becomes the done button's label, which is checked below.
        Intent intent = ImageEditHelper.getEditImageIntent(paths, "下一步").setClass(app, ImageEditActivity.class);

        ImageEditActivity activity = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView done = activity.findViewById(R.id.lsq_doneButton);
        assertEquals("下一步", done.getText().toString());

        done.performClick();
        // Done finishes the page on a later pass, so this polls up to 100 times, 20 ms apart,
        // idling the looper each time.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // With no edit, the result lists the same single path that went in.
        assertEquals(paths, ImageEditHelper.getEditImageResult(shadow.getResultIntent()));
    }
}
