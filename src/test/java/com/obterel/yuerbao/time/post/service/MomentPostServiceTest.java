/*
 * Drives the publish path end to end against a backend started for each test. A moment goes to the
 * manager bound from MomentPostService, and the test polls until a result shows. It then checks
 * the server's moments table and the local queue. Success is seen through a MomentItemEvent on the
 * default EventBus, which this test registers for in setUp and drops in tearDown so no
 * subscription outlives a test. Failure is seen on the passed Moment itself, whose status the
 * service changes in place. Each poll sleeps and then idles the main looper, because work posted
 * to the main thread only runs when Robolectric's looper is idled.
 */
package com.obterel.yuerbao.time.post.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.obterel.yuerbao.babymanager.model.BabyResult;
import com.obterel.yuerbao.babymanager.request.BabyCreateRequest;
import com.obterel.yuerbao.time.TimeBackend;
import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.home.model.Photo;
import com.obterel.yuerbao.time.post.db.PostDbProvider;
import com.obterel.yuerbao.time.post.db.ResultCallback;
import com.obterel.yuerbao.time.post.event.MomentItemEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * MomentPostService publishes queued moments on the backend stand-in: the moment is added on the
 * gateway, takes the server id and leaves the local queue; a refused add stays queued as failed.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentPostServiceTest {

    private BackendServer server;
    /**
     * Written by onEvent and read by the polling loops without a lock; volatile makes the write
     * visible even if EventBus delivers on another thread.
     */
    private volatile Moment published;

    @Subscribe
    public void onEvent(MomentItemEvent event) {
        published = event.moment;
    }

    @Before
    public void setUp() throws Exception {
        // The server's store is what the assertions later read, so it must be up before any
        // request in the test.
        server = TimeBackend.start("13800000001");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Stopped after each test, pairing with the start in setUp.
        server.stop();
    }

    /**
     * Builds a one-photo moment with dbType 1 and renderType 1, the values MomentBuilder gives
     * picked photos. The photo url is already set, and the first test reads it back as the stored
     * row's img_url.
     */
    private static Moment photoMoment(long babyId, String url) {
        Moment moment = new Moment();
        moment.setDbType(1);
        moment.setRenderType(1);
        moment.setBabyId(babyId);
        moment.setRecordTime(1500000000L);
        moment.setContent("first steps");
        Photo photo = new Photo();
        photo.setPath("/sdcard/DCIM/1.jpg");
        photo.setUrl(url);
        List<Photo> photos = new ArrayList<>();
        photos.add(photo);
        moment.setPhotos(photos);
        return moment;
    }

    /**
     * Robolectric runs the service's create step; the binder from onBind, cast to
     * MomentPostManager, is how callers reach publishMoment.
     */
    private static MomentPostManager manager() {
        MomentPostService service = Robolectric.buildService(MomentPostService.class).create().get();
        return (MomentPostManager) service.onBind(new Intent());
    }

    @Test
    public void queuedMomentIsAddedAndLeavesTheQueue() throws Exception {
        // The baby is created on the server first so the add is accepted; its bid must come back
        // in the stored row.
        BabyResult baby = new BabyCreateRequest(null, 1, 1, 1500000000L, null).execute();
        manager().publishMoment(photoMoment(baby.bid, "http://img/1.jpg"));
        // At most 100 rounds of 50 ms, about five seconds, ending as soon as the event has set
        // published.
        for (int i = 0; i < 100 && published == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertNotNull("moment was not published", published);
        // After a successful publish both status and dbType read 0, where the moment went in with
        // dbType 1.
        assertEquals(0, published.getStatus());
        assertEquals(0, published.getDbType());
        // The momentId now holds the server's numeric id, which keys the moments table; an id
        // still starting with local_ would make Long.parseLong throw.
        JsonObject row = server.store().table("moments").get(Long.parseLong(published.getMomentId()));
        assertEquals(baby.bid, row.get("bid").getAsLong());
        assertEquals("first steps", row.get("content").getAsString());
        assertEquals(1500000000L, row.get("gmt_record").getAsLong());
        assertEquals("http://img/1.jpg", row.getAsJsonArray("imgs").get(0).getAsJsonObject().get("img_url").getAsString());

        // The published moment is no longer waiting in the local store.
        final List<Moment>[] left = new List[1];
        // queryAll answers through either onResult or onEmpty; both fill the one-slot array, so
        // null means no answer yet and an empty list is accepted from either path.
        PostDbProvider.getInstance(RuntimeEnvironment.getApplication()).queryAll(new ResultCallback<List<Moment>>() {
            @Override
            public void onResult(List<Moment> result) {
                left[0] = result;
            }

            @Override
            public void onEmpty() {
                left[0] = new ArrayList<>();
            }
        });
        // A shorter wait than the publish: 40 rounds of 25 ms.
        for (int i = 0; i < 40 && left[0] == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(left[0].isEmpty());
    }

    @Test
    public void refusedAddLeavesTheMomentFailedForRetry() throws Exception {
        // No such baby on the server: the add is refused.
        Moment moment = photoMoment(424242, "http://img/2.jpg");
        manager().publishMoment(moment);
        // The loop watches the same object passed to publishMoment, since the service marks the
        // failure on it rather than posting an event.
        for (int i = 0; i < 100 && moment.getStatus() != 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Status 2 is "failed": resumeBacklog picks it up again.
        assertEquals(2, moment.getStatus());
        // No server id was assigned, so the local_ id is kept.
        assertTrue(moment.getMomentId().startsWith("local_"));
        // The refused add stored no row at all.
        assertTrue(server.store().table("moments").all().isEmpty());
    }
}
