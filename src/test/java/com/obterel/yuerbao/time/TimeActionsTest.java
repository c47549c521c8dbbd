package com.obterel.yuerbao.time;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.obterel.yuerbao.AppHost;
import com.obterel.yuerbao.R;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.model.Baby;
import com.obterel.yuerbao.time.album.fragment.TimeAlbumFaceCheckDialog;
import com.obterel.yuerbao.time.home.dialog.CommonAdsDialog;
import com.obterel.yuerbao.time.home.event.IntArrayEvent;
import com.obterel.yuerbao.time.post.service.MomentPostService;
import com.valsaro.android.action.ActionSender;
import com.valsaro.android.base.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/**
 * The time part's action:// urls, dispatched the way the app does it (YuerbaoAppLike registers
 * ActionRouteTable with ActionSender), reach their handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeActionsTest {

    /**
     * Last IntArrayEvent delivered by the bus. It stays null until a handler posts one.
     */
    private IntArrayEvent received;

    @Subscribe
    public void onEvent(IntArrayEvent event) {
        received = event;
    }

    @Before
    public void setUp() {
        // EventBus looks up the @Subscribe method on this instance. Registering here and
        // unregistering in tearDown keeps the default bus from holding an old test instance across
        // tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void publishMomentPostsTheRequestedPostTypes() {
        // The items value "1,3" is expected to arrive as the int array {1, 3}. received is read
        // right after send, so delivery is expected to happen on this thread before send returns.
        ActionSender.send("action://time_publish_moment?items=1,3");
        assertArrayEquals(new int[]{1, 3}, received.values);
    }

    @Test
    public void stopUploadMomentStopsThePostService() {
        ActionSender.send("action://yuerbao_tool_stop_upload_moment");
        // getNextStoppedService returns the oldest stopService intent not yet read, so this is the
        // first service the action stopped.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(MomentPostService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void adsDialogShowsOverAnyPageButHome() {
        // A resumed activity is built first so the action has a top page to show the dialog on.
        FragmentActivity top = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ActionSender.send("action://time_show_ads_dialog?img=http%3A%2F%2Fimg&target=yuerbao%3A%2F%2Fyb%2Ftool%2Fpuzzle");
        // The fragment transaction is posted to the main looper. Idling it runs the commit before
        // the fragment is looked up by tag.
        ShadowLooper.idleMainLooper();
        assertNotNull(top.getSupportFragmentManager().findFragmentByTag("CommonAdsDialog"));
        assertEquals(CommonAdsDialog.class, top.getSupportFragmentManager().findFragmentByTag("CommonAdsDialog").getClass());
        AppHost.assertReadsInWindow(((CommonAdsDialog) top.getSupportFragmentManager().findFragmentByTag("CommonAdsDialog")).getDialog().findViewById(R.id.iv_close));
    }

    @Test
    public void localFaceCheckOpensTheCheckDialog() {
        BaseActivity top = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ActionSender.send("action://album_local_image_face_check?url=%2Fsdcard%2Fa.jpg");
        ShadowLooper.idleMainLooper();
        assertEquals(TimeAlbumFaceCheckDialog.class,
                top.getSupportFragmentManager().findFragmentByTag("TimeAlbumFaceCheckDialog").getClass());
    }

    @Test
    public void pickOnlinePhotoOpensTheAlbumPickerForTheCurrentBaby() {
        Baby baby = new Baby();
        baby.babyId = 12;
        // One baby with id 12 is made current, so the bid extra on the picker intent can be traced
        // back to it.
        BabyManager.getInstance().setBabies(Collections.singletonList(baby));
        FragmentActivity top = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ActionSender.send("action://time_pick_online_photo?max_count=3");
        // The picker is expected to be started from the top activity, with max_count 3 passed on
        // as the maxCount extra and the current baby's id as bid.
        Intent picker = shadowOf(top).getNextStartedActivity();
        assertEquals("com.valsaro.android.pick_online_photo", picker.getAction());
        assertEquals(3, picker.getIntExtra("com.valsaro.android.maxCount", 0));
        assertEquals(12, picker.getLongExtra("com.valsaro.android.bid", 0));
    }
}
