package com.valsaro.android.image.display.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.valsaro.android.image.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The full-screen viewer pages through the given images from the given index; without images it closes. */
@RunWith(RobolectricTestRunner.class)
public class ImageDisplayActivityTest {

    @Test
    public void pagesFromStartIndex() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ImageDisplayActivity.class)
                .putStringArrayListExtra("com.valsaro.android.InputPaths", new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg")))
                .putExtra("com.valsaro.android.InputIndex", 1)
                .putExtra("com.valsaro.android.Number", true);
        ImageDisplayActivity activity = Robolectric.buildActivity(ImageDisplayActivity.class, intent).setup().get();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.display_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.tv_num)).getText().toString());
    }

    @Test
    public void closesWithoutImages() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDisplayActivity.class);
        ImageDisplayActivity activity = Robolectric.buildActivity(ImageDisplayActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }
}
