/*
 * Serves a fixed byte array at /app.apk and drives HBDownloadingService through a Messenger, the
 * way a client binds to it. The helper sends a message carrying the download arguments and a
 * replyTo Messenger whose handler records each reply's what code. It then idles the main looper
 * until a 3 arrives. The test downloads once with the right MD5 and once with a wrong one, and
 * compares the saved files.
 */
package com.valsaro.android.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.sun.net.httpserver.HttpServer;
import com.valsaro.android.update.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/** The download service saves the update as md5.apk when the bytes match the MD5, and always tells the agent it ended. */
@RunWith(RobolectricTestRunner.class)
public class DownloadingServiceTest {
    private static final byte[] APK = "not really an apk, but bytes to download".getBytes();
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        // The loopback address with port 0 takes a free local port. The URL is built from the
        // address the server really bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, APK.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(APK);
            }
        });
        server.start();
        url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/app.apk";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Lower-case hex digest. The & 0xff keeps negative bytes as two digits, so byte -1 prints as
     * ff, not a sign-extended value.
     */
    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private List<Integer> download(String md5) throws Exception {
        final List<Integer> replies = new ArrayList<>();
        // The handler runs on the main looper, so replies are added only while the loop below
        // idles it.
        Messenger agent = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.what);
            }
        });
        // setupService creates and starts a new service instance on each call, so the two
        // downloads do not share one.
        HBDownloadingService service = Robolectric.setupService(HBDownloadingService.class);
        // The binder from onBind is wrapped in a Messenger to send the request the way a bound
        // client would.
        Messenger messenger = new Messenger(service.onBind(new Intent()));
        Message message = Message.obtain(null, 4);
        message.setData(new DownloadAgent.DownloadArguments("App", url, null, md5, null, APK.length, false,
                null, null, null, 0, true).toBundle());
        message.replyTo = agent;
        messenger.send(message);
        // At most 500 rounds of idling and a 10 ms sleep. Without a 3 the list comes back short
        // and the assertions below fail.
        for (int i = 0; i < 500 && !replies.contains(3); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return replies;
    }

    @Test
    public void downloadIsCheckedAndSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String md5 = md5(APK);
        List<Integer> replies = download(md5);
        // A successful run starts with reply 1 and ends with 3.
        assertEquals(1, (int) replies.get(0));
        assertEquals(3, (int) replies.get(replies.size() - 1));
        File apk = new File(FileUtils.getDownloadDir(app, new boolean[1]), md5 + ".apk");
        assertTrue(apk.exists());
        assertEquals(md5, FileUtils.getFileMd5(apk));

        // Same bytes but a mismatching expected MD5. The run still ends with 3, and no file is
        // kept under that name.
        String wrong = md5("other".getBytes());
        replies = download(wrong);
        assertEquals(3, (int) replies.get(replies.size() - 1));
        assertFalse(new File(FileUtils.getDownloadDir(app, new boolean[1]), wrong + ".apk").exists());
    }
}
