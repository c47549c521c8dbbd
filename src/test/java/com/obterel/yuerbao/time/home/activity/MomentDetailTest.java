/*
 * Starts the backend server through TimeBackend with a signed-in phone number, then creates a baby
 * and a moment with the app's own request classes. It opens MomentDetailActivity on the moment's
 * id and taps like. The page's requests finish off the main thread, so the test alternates short
 * sleeps with idling the main looper: first for a fixed time so the page can load, then until the
 * server's likes table holds a row. The controller field is shared with tearDown so the activity
 * is destroyed before the server stops.
 */
package com.obterel.yuerbao.time.home.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.obterel.yuerbao.babymanager.model.BabyResult;
import com.obterel.yuerbao.babymanager.request.BabyCreateRequest;
import com.obterel.yuerbao.time.TimeBackend;
import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.post.model.AddMomentResult;
import com.obterel.yuerbao.time.post.request.AddMomentRequest;
import com.obterel.yuerbao.tool.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import backend.BackendServer;

/** The moment detail page (yb/tool/feed_detail) loads a moment and likes it on the server. */
@RunWith(RobolectricTestRunner.class)
public class MomentDetailTest {

    private BackendServer server;
    /**
     * Set only once the activity has been built. If it is still null, tearDown skips the destroy.
     */
    private ActivityController<MomentDetailActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TimeBackend.start("13800000003");
    }

    @After
    public void tearDown() {
        // Destroyed as Android would, so the page leaves EventBus (it cancels share events) for the next tests.
        if (controller != null) {
            controller.destroy();
        }
        server.stop();
    }

    @Test
    public void likeIsStoredOnTheServer() throws Exception {
        BabyResult baby = new BabyCreateRequest(null, 1, 1, 1500000000L, null).execute();
        Moment moment = new Moment();
        moment.setBabyId(baby.bid);
        moment.setRenderType(5);
        moment.setRecordTime(1510000000L);
        moment.setContent("first word");
        // The moment is stored on the server before the page opens, so the page loads the id the
        // server assigned.
        AddMomentResult added = new AddMomentRequest(moment).execute();

        // The post service is bound before the activity is built, so a bind made during setup
        // finds it.
        TimeBackend.bindPostService();
        Intent intent = new Intent().putExtra("moment_id", added.mMomentId);
        controller = Robolectric.buildActivity(MomentDetailActivity.class, intent).setup();
        MomentDetailActivity activity = controller.get();
        // About one second (40 × 25 ms) for the detail request to come back and reach the main
        // thread before like is tapped.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        activity.findViewById(R.id.tv_time_moment_like).performClick();
        // Waits at most 2.5 s (100 × 25 ms), and stops as soon as a like row appears.
        for (int i = 0; i < 100 && server.store().table("likes").all().isEmpty(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, server.store().table("likes").all().size());
        JsonObject like = server.store().table("likes").all().get(0);
        // The stored like keeps the moment id as a number in its target field, so the string id
        // from the add result is parsed before comparing.
        assertEquals(Long.parseLong(added.mMomentId), like.get("target").getAsLong());
    }
}
