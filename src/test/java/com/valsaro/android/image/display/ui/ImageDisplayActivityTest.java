/*
 * Drives the full-screen image viewer through its intent extras: a path list, a start index and a
 * flag that shows the page number. The first test checks the pager's page count, its current page
 * and the number text. The second writes a local JPEG and waits for SubsamplingScaleImageView to
 * load it. It then long-presses the image, picks the first entry of the dialog that appears and
 * expects the saved toast. The third gives no paths and expects the page to finish in create.
 */
package com.valsaro.android.image.display.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.valsaro.android.image.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The full-screen viewer pages through the given images from the given index; without images it closes. */
@RunWith(RobolectricTestRunner.class)
public class ImageDisplayActivityTest {

    @Test
    public void pagesFromStartIndex() {
        Application app = RuntimeEnvironment.getApplication();
        // Two paths with index 1 start the pager on the second image, and the Number flag turns on
        // the page counter.
        Intent intent = new Intent(app, ImageDisplayActivity.class)
                .putStringArrayListExtra("com.valsaro.android.InputPaths", new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg")))
                .putExtra("com.valsaro.android.InputIndex", 1)
                .putExtra("com.valsaro.android.Number", true);
        ImageDisplayActivity activity = Robolectric.buildActivity(ImageDisplayActivity.class, intent).setup().get();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.display_viewpager);
        // The paths need not exist, because this test checks only the adapter and the pager, not
        // loading.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The counter is one-based: index 1 of 2 images shows 2/2.
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.tv_num)).getText().toString());
    }

    /**
     * Native graphics mode gives real bitmap decoding, which the scale image view needs in order
     * to load the file.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longPressSavesALocalPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "local.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(app, ImageDisplayActivity.class)
                .putStringArrayListExtra("com.valsaro.android.InputPaths", new ArrayList<>(Arrays.asList(photo.getPath())));
        // visible() gives the image view a width and height, which the offscreen drawing below
        // uses.
        ImageDisplayActivity activity = Robolectric.buildActivity(ImageDisplayActivity.class, intent).setup().visible().get();
        SubsamplingScaleImageView image = (SubsamplingScaleImageView) activity.findViewById(R.id.display_imageView);
        // The photo is decoded off the main thread once drawn; saving is offered once it is shown.
        for (int i = 0; i < 100 && !image.isImageLoaded(); i++) {
            // Each round draws into a canvas of the view's size, sleeps 30 ms and idles, for up to
            // 100 rounds or until isImageLoaded turns true.
            image.draw(new Canvas(Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888)));
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A long press offers to save it to the album.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, image.getWidth() / 2f, image.getHeight() / 2f, 0));
        // Only ACTION_DOWN is sent, with no up. Moving the looper clock one second past it lets
        // the long-press timeout fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's list is measured and laid out by hand at 600×600 so that its first row
        // exists as a child that can be clicked.
        menu.getRecyclerView().measure(0, 0);
        menu.getRecyclerView().layout(0, 0, 600, 600);
        menu.getRecyclerView().getChildAt(0).performClick(); // 保存图片到相册
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closesWithoutImages() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDisplayActivity.class);
        // Only create runs; with no path list the page is expected to finish there.
        ImageDisplayActivity activity = Robolectric.buildActivity(ImageDisplayActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }
}
