/*
 * Copies a PNG bundled with the tests into the cache directory, then loads it through ImageLoader
 * twice. The first load goes to a listener while the test pumps the main looper; the second runs
 * synchronously on a worker thread, resized to 24 by 24, and must yield a BitmapDrawable. A file
 * that does not exist must make the synchronous get return null.
 */
package com.valsaro.minebex.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

/** The app's image loader (over Glide) loads a file: asynchronously to a listener, or synchronously off the main thread. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    /**
     * Copies the classpath resource /icon.png into the app cache in 4096-byte chunks, replacing
     * any earlier copy, so the loader reads a real file.
     */
    private static File pngFile(Application app) throws Exception {
        File file = new File(app.getCacheDir(), "icon.png");
        try (InputStream in = ImageLoaderTest.class.getResourceAsStream("/icon.png");
             FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return file;
    }

    /** Glide hands results over on the main looper, which the test thread must keep running. */
    private static void runWhileIdling(Thread worker) throws InterruptedException {
        worker.start();
        // Stops after 1000 rounds of a 10 ms join, about ten seconds, even if the worker is still
        // running; the caller's assertion then reports the unset result.
        for (int i = 0; i < 1000 && worker.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(10);
        }
    }

    @Test
    public void loadsToListenerAndSynchronously() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = pngFile(app);
        final AtomicReference<Bitmap> loaded = new AtomicReference<>();
        final AtomicReference<String> failed = new AtomicReference<>();
        ImageLoader.with(app).load(file).listener(new ImageLoadListener() {
            @Override
            public void onLoadSuccessed(Bitmap bitmap, Object model) {
                loaded.set(bitmap);
            }

            @Override
            public void onLoadFailed(View view, String url, String message) {
                failed.set(message);
            }
        }).start();
        // Polls for at most 200 rounds of 10 ms, about two seconds, and ends as soon as either
        // callback has fired.
        for (int i = 0; i < 200 && loaded.get() == null && failed.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The listener's failure message goes into the assertion text, so a failed load shows its
        // reason.
        assertNotNull("failed: " + failed.get(), loaded.get());

        final AtomicReference<Object> sync = new AtomicReference<>();
        // get blocks until Glide delivers, so it runs on a worker while the test thread keeps the
        // main looper idling.
        Thread worker = new Thread(() -> sync.set(ImageLoader.with(app).load(file).resize(24, 24).get()));
        runWhileIdling(worker);
        assertTrue(String.valueOf(sync.get()), sync.get() instanceof BitmapDrawable);

        // Starts as "unset" so that a null here proves get returned null, not that the worker
        // never set the value.
        final AtomicReference<Object> missing = new AtomicReference<>("unset");
        worker = new Thread(() -> missing.set(ImageLoader.with(app).load(new File(app.getCacheDir(), "none.png")).get()));
        runWhileIdling(worker);
        assertEquals(null, missing.get());
    }
}
