/*
 * Runs the analytics agent end to end against a config that captures each outgoing batch body and
 * answers with a code the test chooses. A sys_stop event starts the upload. The helpers wait for
 * the analytics executor, take the captured body, and then idle the main looper so the agent's
 * post-upload step can delete or keep the events. Each test then reads the SQLite store directly
 * to see which events remain.
 */
package com.minebex.common.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.valsaro.android.utils.DeviceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Events go to the SQLite store and are sent in one batch on sys_stop; only an accepted batch leaves the store. */
@RunWith(RobolectricTestRunner.class)
public class AnalyseUploadTest {
    /**
     * Holds up to four captured bodies. add throws IllegalStateException once the queue is full,
     * so tests must poll what they send.
     */
    private final BlockingQueue<String> bodies = new ArrayBlockingQueue<>(4);
    /**
     * Written by the test but read on the analytics thread inside parseResponseCode, hence
     * volatile.
     */
    private volatile int responseCode = 200;
    private AnalyseAgent agent;
    private EventStore store;

    private final AnalyseConfig config = new PlainJsonConfig() {
        @Override
        public int parseResponseCode(String body, String signKey) {
            bodies.add(body);
            return responseCode;
        }
    };

    private static void drainAnalyseThread() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        AnalyseExecutor.post(latch::countDown);
        // Fails the test if the marker task has not run within five seconds. The wait relies on
        // that task running after the work that trackEvent queued.
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    private String flushAndWait() throws InterruptedException {
        AnalyseAgent.getInstance().trackEvent("sys_stop", null);
        drainAnalyseThread();
        // Returns null if no batch was posted within five seconds.
        String body = bodies.poll(5, TimeUnit.SECONDS);
        // onPostExecute runs on the main looper
        for (int i = 0; i < 50 && !Thread.currentThread().isInterrupted(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return body;
    }

    /** The event database is one per process and keeps what earlier tests stored: each test starts from an empty one. */
    @Before
    public void startWithAnEmptyDatabase() throws Exception {
        // Clears the helper's private static instance by reflection, so the next use opens the
        // database anew.
        Field database = EventDbHelper.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        agent = AnalyseAgent.getInstance();
        agent.init(context, config);
        store = new EventStore(context);
    }

    @Test
    public void batchIsSentOnStopAndDeletedOnlyWhenAccepted() throws Exception {
        Map<String, Object> kv = new HashMap<>();
        kv.put("id", 7);
        agent.trackEvent("item_show", kv);
        String body = flushAndWait();
        assertTrue(body, body.contains("\"eventType\":\"item_show\"") && body.contains("\"eventType\":\"sys_stop\""));
        assertTrue(body, body.contains("\"source\""));
        assertTrue(body, body.contains("\"device_id\":\"" + DeviceUtils.getOpenUdid(RuntimeEnvironment.getApplication()) + "\""));
        // A 200 answer removes both item_show and the sys_stop event from the store.
        assertEquals(0, store.countEvents());

        responseCode = 500;
        agent.trackEvent("item_click", kv);
        body = flushAndWait();
        assertTrue(body, body.contains("\"eventType\":\"item_click\""));
        // With a 500 answer the batch stays: item_click plus its sys_stop make 2 rows.
        assertEquals(2, store.countEvents());
    }

    @Test
    public void batchRefusedOnceIsSentOnTheNextStop() throws Exception {
        responseCode = 500;
        agent.trackEvent("item_click", null);
        String body = flushAndWait();
        assertTrue(body, body.contains("\"eventType\":\"item_click\""));
        responseCode = 200;
        body = flushAndWait();
        // The kept item_click goes out again with the next sys_stop, and the 200 answer then
        // empties the store.
        assertTrue(String.valueOf(body), body != null && body.contains("\"eventType\":\"item_click\""));
        assertEquals(0, store.countEvents());
    }
}
