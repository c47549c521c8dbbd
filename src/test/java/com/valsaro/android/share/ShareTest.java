/*
 * Covers two share paths. In the first, ShareDialog either returns a share type at once or shows a
 * menu whose clicked item reaches the listener. In the second, a platform from PlatformFactory
 * posts a ShareCancelEvent on EventBus, and this test object collects it as a subscriber. The
 * listener and subscriber fill the fields below, and the tests assert on them afterwards.
 */
package com.valsaro.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.valsaro.android.share.event.ShareCancelEvent;
import com.valsaro.android.share.platform.PlatformFactory;
import com.valsaro.android.share.view.ShareDialog;
import com.valsaro.android.share.view.ShareMenuAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final List<Integer> clicks = new ArrayList<>();
    private final List<ShareCancelEvent> cancels = new ArrayList<>();
    /**
     * Set by the listener when the dialog reports its dismissal.
     */
    private boolean dismissed;

    private final ShareMenuAdapter.ShareDialogListener listener = new ShareMenuAdapter.ShareDialogListener() {
        @Override
        public void onShareDialogClick(int shareType) {
            clicks.add(shareType);
        }

        @Override
        public void onShareDialogDismiss() {
            dismissed = true;
        }
    };

    @Subscribe
    public void onCancel(ShareCancelEvent event) {
        cancels.add(event);
    }

    /** EventBus is one per process: pages that earlier tests left open stay subscribed, and some cancel share events. */
    @Before
    public void freshEventBus() throws Exception {
        // With the static default instance set to null, the next EventBus.getDefault call builds a
        // new bus with no subscribers.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** One destination needs no dialog; several show the menu and the pick comes back as its share type. */
    @Test
    public void dialogResolvesTheShareType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A single destination, "weixin", returns type 2 without showing any dialog.
        assertEquals(2, new ShareDialog().showAndGetType(activity, "weixin", listener));
        assertNull(ShadowDialog.getLatestDialog());

        // "timeline_qq" returns 0 and opens the menu instead, with two entries in its grid.
        assertEquals(0, new ShareDialog().showAndGetType(activity, "timeline_qq", listener));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        GridView grid = (GridView) dialog.findViewById(R.id.gv_dialog_share);
        assertEquals(2, grid.getAdapter().getCount());
        // The item view is built apart from the grid, so performClick runs the click handling set
        // on the view by the adapter. Here the second entry reports type 5.
        View item = grid.getAdapter().getView(1, null, grid);
        item.performClick();
        // Runs work the click posted to the main looper, such as the dismissal, before the fields
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, (int) clicks.get(0));
        assertTrue(dismissed);
    }

    /** Without WeChat on the device a WeChat share ends in a cancel event for that platform. */
    @Test
    public void weixinShareWithoutWeixinIsCancelled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registration sits in try/finally so this object never stays subscribed to the shared
        // bus. The event must arrive during share, before unregister.
        EventBus.getDefault().register(this);
        try {
            ShareParams params = new ShareParams();
            params.title = "t";
            params.link = "http://127.0.0.1/x";
            PlatformFactory.getPlatform(3).share(activity, params);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, cancels.size());
        assertEquals("WechatMoments", cancels.get(0).platform);
        // Besides the platform name, the event carries result code 1 for this case.
        assertEquals(1, cancels.get(0).resultCode);
    }
}
