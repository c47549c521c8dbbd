/*
 * Points HttpDnsManager at a local server that always answers with two addresses. The test polls
 * resolve until the background lookup has filled the cache, then checks the answers it returns.
 */
package com.valsaro.dns.dnscache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A domain is looked up over HTTP-DNS once and then answered from the cache, its host replaced by the ip. */
@RunWith(RobolectricTestRunner.class)
public class HttpDnsManagerTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/d", exchange -> {
            byte[] bytes = "10.0.0.7;10.0.0.8,300".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        // DnsConfig.serverUrl is static, so tearDown sets it back to null to keep later tests off
        // this stopped server.
        DnsConfig.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/d";
    }

    @After
    public void tearDown() {
        server.stop(0);
        DnsConfig.serverUrl = null;
    }

    @Test
    public void firstLookupFetchesThenCacheAnswers() throws Exception {
        HttpDnsManager.init(RuntimeEnvironment.getApplication());
        HttpDnsManager manager = HttpDnsManager.getInstance();

        // The first resolve finds no cache entry and returns null, and the answers are awaited by
        // polling every 20 ms for up to ten seconds.
        assertNull(manager.resolve("http://api.example/path?a=1"));
        Dated[] answers = null;
        long end = System.currentTimeMillis() + 10000;
        while (answers == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            answers = manager.resolve("http://api.example/path?a=1");
        }

        // One answer for each of the two addresses in the server's reply.
        assertEquals(2, answers.length);
        assertEquals("api.example", answers[0].host);
        // The address is the original URL with only the host swapped for the ip; scheme, path and
        // query stay.
        assertEquals("http://" + answers[0].ip + "/path?a=1", answers[0].address);
        assertEquals(answers[0].ip, DnsUtils.formatAddress(answers[0].address));
        // ip literals never go to HTTP-DNS
        assertNull(manager.resolve("10.1.1.1"));
    }
}
