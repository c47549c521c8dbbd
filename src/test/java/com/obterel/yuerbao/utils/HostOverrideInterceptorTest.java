/*
 * Sends requests through a real OkHttpClient whose chain is HostOverrideInterceptor and then a
 * recorder. The recorder keeps the request it sees and answers 200 itself, so what the override
 * did can be read without any network. The target host comes from a system property, and the debug
 * switch is a static flag on the interceptor. The property is restored after each test.
 */
package com.obterel.yuerbao.utils;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The debug channel sends every request to the development host named by the setting. */
@RunWith(RobolectricTestRunner.class)
public class HostOverrideInterceptorTest {

    private final List<Request> sent = new ArrayList<>();
    /**
     * Read when the instance is built, before any test sets it; JUnit builds a new instance for
     * each test.
     */
    private final String setting = System.getProperty("yuerbao.devnet.host");

    @After
    public void restoreSetting() {
        // Cleared rather than set back, because System.setProperty rejects a null value.
        if (setting == null) {
            System.clearProperty("yuerbao.devnet.host");
        } else {
            System.setProperty("yuerbao.devnet.host", setting);
        }
    }

    /**
     * The recorder sits after the override so it sees the rewritten request. It answers without
     * calling proceed, so nothing leaves the process. The last recorded request is returned.
     */
    private Request send(Request request) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HostOverrideInterceptor())
                .addInterceptor(chain -> {
                    sent.add(chain.request());
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                            .message("OK").body(ResponseBody.create(MediaType.parse("text/plain"), "")).build();
                })
                .build();
        // Closing the response releases its body.
        client.newCall(request).execute().close();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void channelRewritesSchemeAndAuthority() throws IOException {
        System.setProperty("yuerbao.devnet.host", "127.0.0.1:8123");
        HostOverrideInterceptor.setNetChannelDebug(true);

        Request out = send(new Request.Builder().url("https://api.service.example/gateway/route?method=m&x=1").build());

        // Scheme becomes http and the authority becomes the property's host and port; path and
        // query are unchanged.
        assertEquals("http://127.0.0.1:8123/gateway/route?method=m&x=1", out.url().toString());
        // The original host is kept in the host header.
        assertEquals("api.service.example", out.header("host"));
    }

    @Test
    public void noChannelOrMockLeavesTheRequest() throws IOException {
        System.setProperty("yuerbao.devnet.host", "127.0.0.1:8123");
        String url = "https://api.service.example/gateway/route?method=m";

        HostOverrideInterceptor.setNetChannelDebug(false);
        assertEquals(url, send(new Request.Builder().url(url).build()).url().toString());

        HostOverrideInterceptor.setNetChannelDebug(true);
        // A request carrying a mock header passes unchanged even with the switch on.
        assertEquals(url, send(new Request.Builder().url(url).header("mock", "1").build()).url().toString());
    }
}
