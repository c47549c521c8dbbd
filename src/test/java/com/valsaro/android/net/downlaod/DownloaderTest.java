/*
 * Checks Downloader against a local HTTP server that returns 20000 patterned bytes for /music.mp3
 * and a 404 for any other path. The download helper collects listener events and pumps the main
 * looper until a complete or failed event shows up or ten seconds pass. The tests then check the
 * last event and the bytes written to the target.
 */
package com.valsaro.android.net.downlaod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valsaro.android.net.TestApiConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A download lands in the file and ends in success; a missing url ends in failure (under any of its names). */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    private HttpServer server;
    private final byte[] content = new byte[20000];

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < content.length; i++) {
            // The cast wraps, so the bytes repeat a 256-long cycle. A copy that is shifted, cut
            // short or padded fails the array comparison.
            content[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, which the helper reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/music.mp3");
            // A length of -1 tells HttpServer the 404 has no body, so nothing is written for it.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? content.length : -1);
            OutputStream out = exchange.getResponseBody();
            if (found) {
                out.write(content);
            }
            out.close();
        });
        server.start();
        // The download goes out on the app's plain client: built again, without an earlier test's interceptors.
        TestApiConfig.use("", null, null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private List<String> download(String path, File target) throws InterruptedException {
        final List<String> events = new ArrayList<>();
        new Downloader().download("http://127.0.0.1:" + server.getAddress().getPort() + path, target.getAbsolutePath(),
                new Downloader.DownloadListener() {
                    @Override
                    public void onProgress(float progress) {
                        // Only the final progress value 1 is recorded, so a success yields at most
                        // "progress" followed by "complete".
                        if (progress == 1f) {
                            events.add("progress");
                        }
                    }

                    @Override
                    public void onComplete() {
                        events.add("complete");
                    }

                    @Override
                    public void onFailed() {
                        events.add("failed");
                    }
                });
        // A timeout does not fail here: the events gathered so far are returned, and the
        // assertions report what is missing.
        long end = System.currentTimeMillis() + 10000;
        while (!events.contains("complete") && !events.contains("failed") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return events;
    }

    @Test
    public void fileIsWrittenAndSuccessReported() throws Exception {
        // Nothing in the test creates directory a, so this case also needs the downloader to make
        // the parent folder.
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a/music.mp3");

        List<String> events = download("/music.mp3", target);

        assertEquals("complete", events.get(events.size() - 1));
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void missingFileReportsFailure() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "b.mp3");

        // The list must be exactly one "failed": a 404 may not report full progress or completion
        // before failing.
        assertEquals(java.util.Collections.singletonList("failed"), download("/none.mp3", target));
    }
}
