/*
 * Checks UrlRouter.openUrl against one Robolectric activity, popping each launch off that
 * activity's shadow in the order the calls made it. Five URLs are tried: three are accepted and
 * checked, and two refusals are confirmed to start nothing.
 */
package com.obterel.yuerbao.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** UrlRouter.openUrl sends app URLs through HBRouter, the app's web pages to WebActivity, and refuses the rest. */
@RunWith(RobolectricTestRunner.class)
public class UrlRouterTest {

    @Test
    public void routesAppUrlsAndWebPages() {
        // A real set-up activity is needed so that the startActivity calls UrlRouter makes are
        // recorded by its shadow.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(UrlRouter.openUrl("yuerbao://bb/base/webview1?url=https%3A%2F%2Fm.shop.example%2Fa", activity));
        Intent routed = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity2.class.getName(), routed.getComponent().getClassName());
        assertEquals("https://m.shop.example/a", routed.getStringExtra("url"));

        // The title query parameter is copied into its own extra, while the url extra keeps the
        // whole address, query included.
        assertTrue(UrlRouter.openUrl("https://m.parenting.example/page.html?title=Hello", activity));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.parenting.example/page.html?title=Hello", web.getStringExtra("url"));
        assertEquals("Hello", web.getStringExtra("title"));

        // A url parameter on a web page is not followed, so the elsewhere.example target is not
        // opened and the page address passes through unchanged.
        assertTrue(UrlRouter.openUrl("https://m.shop.example/a?url=https%3A%2F%2Felsewhere.example%2F", activity));
        assertEquals("https://m.shop.example/a?url=https%3A%2F%2Felsewhere.example%2F",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // A host outside the app's pages and an empty string both return false.
        assertFalse(UrlRouter.openUrl("https://elsewhere.example/page.html", activity));
        assertFalse(UrlRouter.openUrl("", activity));
        // getNextStartedActivity removes what it returns, and the three earlier launches were
        // already taken, so null shows neither refused call started anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
