/*
 * Opens the image editor under Robolectric with one input path and checks that it stays open, that
 * the beauty tab is gone and that the filter tab is shown.
 */
package com.valsaro.android.image.filtershow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.valsaro.android.image.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/** The image editor opens on the given image; its beauty tab stays hidden because the SenseTime licence is refused. */
@RunWith(RobolectricTestRunner.class)
public class FilterShowActivityTest {

    @Test
    public void opensWithoutBeautyTab() {
        Application app = RuntimeEnvironment.getApplication();
        // The editor reads its input images from this string-list extra, so the list holds a
        // single path.
        Intent intent = new Intent(app, FilterShowActivity.class)
                .putStringArrayListExtra("com.valsaro.android.InputPaths", new ArrayList<>(Collections.singletonList("/sdcard/a.jpg")));
        // setup() runs the activity through create, start and resume, so its views exist before
        // they are looked up.
        FilterShowActivity activity = Robolectric.buildActivity(FilterShowActivity.class, intent).setup().get();

        // The activity is not finishing, so it accepted the intent and did not close straight
        // away.
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.filtershow_tabbar_beauty).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filtershow_tabbar_filter).getVisibility());
    }
}
