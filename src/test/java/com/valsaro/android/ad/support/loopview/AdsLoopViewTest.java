/*
 * Hosts the banner in a 400 by 200 frame inside a Robolectric activity, gives it three items, then
 * checks paging, the dot row and the tap listener. The automatic turn is driven by idling the main
 * looper past the view's own interval, so the test does not depend on that interval's value.
 */
package com.valsaro.android.ad.support.loopview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valsaro.android.ad.AdItem;
import com.valsaro.android.adloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The advert banner pages through its items by itself, one dot per item follows the page, a tap names the item. */
@RunWith(RobolectricTestRunner.class)
public class AdsLoopViewTest {

    private static AdItem item(String img) {
        AdItem item = new AdItem();
        item.img = img;
        return item;
    }

    @Test
    public void bannerLoopsAndReportsTaps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdsLoopView loopView = new AdsLoopView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(loopView, new FrameLayout.LayoutParams(400, 200));
        activity.setContentView(root);
        final List<Integer> taps = new ArrayList<>();
        // The listener also gets the adapter, view and raw position; only the item position is
        // recorded.
        loopView.setOnClickListener((adapter, view, position, rawPosition) -> taps.add(position));
        // Empty image strings are enough, since paging and taps need no image.
        loopView.setData(Arrays.asList(item(""), item(""), item("")));

        ViewPager pager = loopView.getViewPager();
        LinearLayout dots = (LinearLayout) loopView.findViewById(R.id.loop_view_dots);
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isEnabled());
        // The start page is read rather than assumed to be 0.
        int first = pager.getCurrentItem();

        // Interval plus 100 ms lets exactly one scheduled turn run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(loopView.getInterval() + 100));
        assertEquals(first + 1, pager.getCurrentItem());
        assertTrue(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());

        // After the turn dot 1 is lit, so the page after the current one holds item 2. The tap
        // must report that item index, not the raw page number.
        Object current = pager.getAdapter().instantiateItem(pager, pager.getCurrentItem() + 1);
        ((View) current).performClick();
        assertEquals(2, (int) taps.get(0));
    }
}
