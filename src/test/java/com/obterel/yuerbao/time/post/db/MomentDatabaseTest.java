/*
 * Tests MomentDatabase through the PostDb interface. Results come back through ResultCallback,
 * possibly on another thread, so each call gets a Holder and await polls it while idling the main
 * looper. Before each test, reflection resets the singleton and the cached last local and photo
 * ids. The tests then check local id numbering, what survives a store-and-read round trip, and how
 * the publish state and moment statuses move between failed, paused and queued.
 */
package com.obterel.yuerbao.time.post.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obterel.yuerbao.time.home.model.Comment;
import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.home.model.Photo;
import com.obterel.yuerbao.time.post.model.PublishState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The local moment store (greenDAO tables MOMENT / PHOTO / VIDEO): local ids, stored columns,
 * attached photos and the upload-state rules the publish queue relies on.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentDatabaseTest {

    /** The store is a process singleton; each test starts from a fresh database file. */
    @Before
    public void freshStore() throws Exception {
        for (String name : new String[]{"instance", "lastLocalId", "lastPhotoId"}) {
            Field field = MomentDatabase.class.getDeclaredField(name);
            field.setAccessible(true);
            // -1 is the counter value that makes the store read the last id back from the table,
            // the same reset the restart step below uses.
            field.set(null, name.equals("instance") ? null : -1L);
        }
    }

    /**
     * Waits up to about one second (100 × 10 ms), then returns value even if no callback came, so
     * a missing answer shows up as null.
     */
    private static <T> T await(Holder<T> holder) throws InterruptedException {
        for (int i = 0; i < 100 && !holder.done; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return holder.value;
    }

    private static class Holder<T> implements ResultCallback<T> {
        /**
         * volatile because the callback may run on another thread while await reads these fields
         * on the test thread.
         */
        volatile T value;
        volatile boolean done;

        @Override
        public void onResult(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onEmpty() {
            done = true;
        }
    }

    /**
     * Status is the caller's choice. Each url gets its own photo, with an md5 string derived from
     * that url.
     */
    private static Moment photoMoment(int status, String... urls) {
        Moment moment = new Moment();
        moment.setDbType(1);
        moment.setRenderType(1);
        moment.setStatus(status);
        moment.setBabyId(3);
        List<Photo> photos = new ArrayList<>();
        for (String url : urls) {
            Photo photo = new Photo();
            photo.setUrl(url);
            photo.setMd5("md5-" + url);
            photos.add(photo);
        }
        moment.setPhotos(photos);
        return moment;
    }

    @Test
    public void storedMomentsKeepTheirColumnsAndPhotos() throws Exception {
        PostDb db = MomentDatabase.getInstance(RuntimeEnvironment.getApplication());
        Moment moment = photoMoment(2, "http://a", "http://b");
        Comment comment = new Comment();
        comment.mCommentContent = "好可爱";
        moment.setComments(new ArrayList<>(Arrays.asList(comment)));
        moment.setLikeUsers(new ArrayList<>(Arrays.asList("u1", "u2")));
        moment.setContent("hello");
        // The id is checked only after await, since addMoments is expected to set it on the passed
        // moment before calling back.
        await(addAll(db, moment));
        // Local moments get sequential "local_" ids.
        assertEquals("local_1", moment.getMomentId());

        Holder<List<Moment>> all = new Holder<>();
        db.queryAll(all);
        Moment stored = await(all).get(0);
        assertEquals("hello", stored.getContent());
        assertEquals("好可爱", stored.getComments().get(0).mCommentContent);
        assertEquals(Arrays.asList("u1", "u2"), stored.getLikeUsers());
        // No video was attached, so the video id stays null.
        assertNull(stored.getVideoId());
        assertEquals(2, stored.getPhotos().size());
        assertEquals("http://a", stored.getPhotos().get(0).getUrl());

        Moment next = photoMoment(2, "http://c");
        await(addAll(db, next));
        // The counter carries on from the first add, giving local_2.
        assertEquals("local_2", next.getMomentId());
    }

    @Test
    public void localIdsGoOnPastTenAfterARestart() throws Exception {
        PostDb db = MomentDatabase.getInstance(RuntimeEnvironment.getApplication());
        Moment[] moments = new Moment[10];
        for (int i = 0; i < moments.length; i++) {
            moments[i] = photoMoment(2, "http://" + i);
        }
        await(addAll(db, moments));
        // Ten moments in one add take local_1 to local_10 in list order.
        assertEquals("local_10", moments[9].getMomentId());

        // A restart reads the last local id back from the table.
        Field lastLocalId = MomentDatabase.class.getDeclaredField("lastLocalId");
        lastLocalId.setAccessible(true);
        // Clearing the cached counter makes the next add recover 10 from the stored ids and
        // continue with 11.
        lastLocalId.set(null, -1L);
        Moment next = photoMoment(2, "http://next");
        await(addAll(db, next));
        assertEquals("local_11", next.getMomentId());
    }

    private static Holder<Object> addAll(PostDb db, Moment... moments) {
        Holder<Object> added = new Holder<>();
        db.addMoments(new ArrayList<>(Arrays.asList(moments)), added);
        return added;
    }

    @Test
    public void uploadStateFollowsTheWaitingFailedAndRunningMoments() throws Exception {
        PostDb db = MomentDatabase.getInstance(RuntimeEnvironment.getApplication());
        Holder<PublishState> state = new Holder<>();
        db.queryPublishState(state);
        // An empty store reports state 1.
        assertEquals(1, await(state).state);

        Moment failed1 = photoMoment(2, "x");
        Moment failed2 = photoMoment(2, "y");
        await(addAll(db, failed1, failed2));
        state = new Holder<>();
        db.queryPublishState(state);
        // Failed moments report state 4 with their count.
        assertEquals(4, await(state).state);
        // state.value is read directly because the await on the line above has already completed
        // this holder.
        assertEquals(2, state.value.failCount);

        // Cancelled uploads wait (status 4): the state is "paused" (8) whatever else is stored.
        db.markAsPending(Arrays.asList(failed1));
        state = new Holder<>();
        db.queryPublishState(state);
        assertEquals(8, await(state).state);

        // Resuming takes every failed or waiting moment (2 and 4) into the queue as status 8.
        Holder<List<Moment>> resumed = new Holder<>();
        db.markAsPublished(resumed);
        // Both moments are taken: failed2 from failed (2) and failed1 from waiting (4).
        assertEquals(2, await(resumed).size());
        assertEquals(8, resumed.value.get(0).getStatus());

        // A restart turns queued and running moments back to failed.
        db.resetStatus();
        Holder<List<Moment>> all = new Holder<>();
        db.queryAll(all);
        for (Moment moment : await(all)) {
            // Each moment, queued as 8 by markAsPublished, is expected back at failed (2).
            assertEquals(2, moment.getStatus());
        }
    }
}
