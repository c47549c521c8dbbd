/*
 * Runs a local gateway whose handler answers requests in one of two ways. A request whose method
 * query parameter is the timestamp method gets a fixed timestamp. Any other request has its URI
 * and form body recorded and gets a success JSON with count 3. The test posts through an
 * HBNetRequest, pumps the main looper until onFinish, and then checks the delivered model and what
 * the server saw.
 */
package com.valsaro.android.netlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpServer;
import com.valsaro.android.net.TestApiConfig;
import com.valsaro.android.netlibrary.callback.RequestCallback;
import com.valsaro.android.netlibrary.model.BaseModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** HBNetRequest posts its form to the gateway method and hands the parsed model to the callback. */
@RunWith(RobolectricTestRunner.class)
public class HBNetRequestTest {
    private HttpServer server;
    /**
     * Written on the server's handler thread and read by the test thread, hence volatile.
     */
    private volatile Uri seenUri;
    private volatile String seenBody;

    public static class Reply extends BaseModel {
        @SerializedName("count")
        int count;
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gateway/route", exchange -> {
            // getRequestURI holds only path and query, so a scheme and host are put in front for
            // Uri.parse to read the query parameters.
            Uri uri = Uri.parse("http://127.0.0.1" + exchange.getRequestURI());
            String body = "{\"timestamp\":1700000000}";
            // Clock requests are answered without being recorded, so seenUri and seenBody hold the
            // request under test and not the time lookup.
            if (!"minebex.system.timestamp.get".equals(uri.getQueryParameter("method"))) {
                seenUri = uri;
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[1024];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                seenBody = buffer.toString("UTF-8");
                body = "{\"success\":true,\"message\":\"ok\",\"count\":3}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        final String gateway = "http://127.0.0.1:" + server.getAddress().getPort() + "/gateway/route";
        // Empty session, this server as the gateway, no extra interceptors.
        TestApiConfig.use("", gateway, null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void postReachesGatewayMethodAndModelIsDelivered() throws Exception {
        // The empty braces make an anonymous subclass, which keeps Reply as its type argument at
        // runtime.
        HBNetRequest<Reply> request = new HBNetRequest<Reply>() {
        };
        request.setMethod("yuerbao.test.count.add");
        request.setRequestType(HBNetRequest.RequestType.POST);
        request.addBodyParam("n", 3);
        // One-element arrays let the anonymous callback write results that the test method then
        // reads.
        final Reply[] reply = new Reply[1];
        final Exception[] error = new Exception[1];
        final boolean[] done = new boolean[1];
        request.executeAsync(new RequestCallback<Reply>() {
            @Override
            public void onFinish() {
                done[0] = true;
            }

            @Override
            public void onSuccess(Reply result) {
                reply[0] = result;
            }

            @Override
            public void onFailure(Exception exception) {
                error[0] = exception;
            }
        });
        // Callbacks posted to the main looper run only when it is idled, so the loop idles it
        // until onFinish sets done or ten seconds pass.
        long end = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(done[0]);
        assertNull(error[0]);
        assertEquals(3, reply[0].count);
        assertTrue(reply[0].success);
        assertTrue(request.isDone());
        // The method name travels in the query string, apart from the form body.
        assertEquals("yuerbao.test.count.add", seenUri.getQueryParameter("method"));
        // The int parameter 3 is sent form-encoded as its decimal text, with nothing else in the
        // body.
        assertEquals("n=3", seenBody);
    }
}
