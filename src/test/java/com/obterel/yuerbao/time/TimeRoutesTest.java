/*
 * Tests the time part's HBRouter routes and two of the screens they open. routeTarget opens a url
 * from a fresh activity, asserts that the router accepted it, and resolves the started intent's
 * component to a class, which each route assertion compares. One route needs a session, so a
 * config provider is installed around that check only. The other two tests start
 * MomentEditActivity and TimePrintPhotoEditActivity with prepared extras, then read the result
 * intent each one sets.
 */
package com.obterel.yuerbao.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.time.album.activity.TimePrintPhotoEditActivity;
import com.obterel.yuerbao.time.album.model.TimeAlbumDetailsResult;
import com.obterel.yuerbao.time.baby.BabyProfileActivity;
import com.obterel.yuerbao.time.edit.activity.MomentEditActivity;
import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.post.activity.PostMultiMomentActivity;
import com.obterel.yuerbao.time.post.activity.TimeCameraActivity;
import com.obterel.yuerbao.tool.R;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.net.ApiConfigProvider;
import com.valsaro.android.net.HttpClientManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import okhttp3.Interceptor;

/**
 * The time part's routes open the screens written for them, and those screens hand back what
 * their callers read.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeRoutesTest {

    /**
     * Fails the test with the url as its message if HBRouter refuses the url. Returns null when
     * the started intent has no explicit component. If nothing was started, getNextStartedActivity
     * returns null and the component lookup throws.
     */
    private static Class<?> routeTarget(String url) {
        Activity from = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertTrue(url, HBRouter.open(from, url));
        Intent started = shadowOf(from).getNextStartedActivity();
        return started.getComponent() == null ? null : classOf(started.getComponent().getClassName());
    }

    /**
     * Turns a component class name into its class, and turns a name that can't be loaded into a
     * test failure naming it.
     */
    private static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(name);
        }
    }

    @Test
    public void routesReachTheirScreens() {
        assertEquals(MomentEditActivity.class, routeTarget("yuerbao://yb/tool/publish_photo"));
        assertEquals(PostMultiMomentActivity.class, routeTarget("yuerbao://yb/tool/upload_info"));
        assertEquals(TimePrintPhotoEditActivity.class, routeTarget("yuerbao://yb/time/print_photo_edit"));
        // Two different urls, publish_moment and capture, are both expected to open
        // TimeCameraActivity.
        assertEquals(TimeCameraActivity.class, routeTarget("yuerbao://yb/time/publish_moment"));
        assertEquals(TimeCameraActivity.class, routeTarget("yuerbao://yb/tool/capture"));
        // baby_info is a login route: with a session it opens the profile.
        HttpClientManager.setConfigProvider(new ApiConfigProvider() {
            @Override
            public String getSessionId() {
                return "session-1";
            }

            @Override
            public String getServerUrl() {
                return "http://127.0.0.1:1/gateway/route";
            }

            @Override
            public List<Interceptor> getInterceptors() {
                return null;
            }
        });
        // The finally clears the provider again, so later tests in the same process don't see a
        // session.
        try {
            assertEquals(BabyProfileActivity.class, routeTarget("yuerbao://yb/tool/baby_info?baby_id=12"));
        } finally {
            HttpClientManager.setConfigProvider(null);
        }
    }

    @Test
    public void editingAPendingMomentHandsTheEditBack() {
        // A local moment (id "local_3", dbType 1) is passed in edit mode 1 as a Parcelable extra.
        // The same id is expected back, with only the content replaced.
        Moment moment = new Moment();
        moment.setMomentId("local_3");
        moment.setRenderType(5);
        moment.setDbType(1);
        moment.setRecordTime(1500000000L);
        moment.setContent("old");
        Bundle extras = new Bundle();
        extras.putInt("post_moment_mode", 1);
        extras.putParcelable("post_moment_item", moment);
        Intent intent = new Intent().putExtras(extras);
        MomentEditActivity activity = Robolectric.buildActivity(MomentEditActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.et_moment_edit_content)).setText("first steps");
        // Menu item id 1 is the action expected to set RESULT_OK with the edited moment and finish
        // the screen.
        shadowOf(activity).clickMenuItem(1);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Moment edited = shadow.getResultIntent().getParcelableExtra("post_moment_item");
        assertEquals("local_3", edited.getMomentId());
        assertEquals("first steps", edited.getContent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void printPhotoCountStaysWithinTheOrderLimit() {
        // Worked numbers: all photos together hold 9 copies, 2 of them this photo's, so the others
        // hold 7. With a limit of 10, this photo may rise to 10 − 7 = 3.
        TimeAlbumDetailsResult.AlbumPhoto photo = new TimeAlbumDetailsResult.AlbumPhoto();
        photo.imgUrl = "http://img/1.jpg";
        photo.num = 2;
        Intent intent = new Intent()
                .putExtra("print_photo", photo)
                .putExtra("all_print_photo_count", 9)
                .putExtra("max_print_count", 10);
        TimePrintPhotoEditActivity activity = Robolectric.buildActivity(TimePrintPhotoEditActivity.class, intent).setup().get();

        // The other photos already take 7 copies, so this one can go to 3 but not 4.
        activity.findViewById(R.id.iv_print_photo_add).performClick();
        // The first tap takes the count from 2 to 3. This second tap would reach 4 and is expected
        // to be refused, leaving 3.
        activity.findViewById(R.id.iv_print_photo_add).performClick();
        // The storage permission is granted before done is tapped, and the result intent is read
        // only after that tap.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        activity.findViewById(R.id.tv_print_photo_done).performClick();
        TimeAlbumDetailsResult.AlbumPhoto result = shadowOf(activity).getResultIntent().getParcelableExtra("print_photo");
        assertEquals(3, result.num);
    }
}
