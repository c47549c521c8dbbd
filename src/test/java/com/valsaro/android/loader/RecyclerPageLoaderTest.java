/*
 * Runs a RecyclerPageLoader against a local HttpServer that stands in for the API gateway. Page 1
 * returns 100 names and every other page returns none, and each requested page number is recorded.
 * The first test pulls to refresh and then scrolls to the end. The second test makes one refresh
 * fail and retries it from the empty view. waitFor pumps the Robolectric main looper until the
 * loader and OkHttp are both idle, so the assertions see settled state.
 */
package com.valsaro.android.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpServer;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.net.HttpClientManager;
import com.valsaro.android.net.TestApiConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A page list asks the gateway page by page; page 1 fills the list, an empty page ends paging. */
@RunWith(RobolectricTestRunner.class)
public class RecyclerPageLoaderTest {
    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, hence the synchronized
     * list.
     */
    private final List<String> pages = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Set by the test thread and read on the server thread, so it is volatile.
     */
    private volatile boolean failing;

    /**
     * The AppCompat theme is set before super.onCreate, as AppCompat views expect.
     */
    public static class HostActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * Maps the "names" JSON array to the page list the loader appends to the adapter.
     */
    public static class Names extends PageModel<String> {
        @SerializedName("names")
        List<String> names;

        @Override
        public List<String> getList() {
            return names;
        }
    }

    public static class NamesRequest extends PageRequest<Names> {
        NamesRequest() {
            setMethod("yuerbao.test.names.list");
        }
    }

    /**
     * Minimal adapter: one view type and a bare TextView for each name. The item count is the size
     * of its item list.
     */
    static class NamesAdapter extends LoadMoreRecyclerAdapter<String> {
        NamesAdapter(BaseActivity activity) {
            super(activity, new ArrayList<String>());
        }

        @Override
        public int getViewType(int position) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(getItemAt(position));
        }

        @Override
        public int getDataCount() {
            return getItems().size();
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the gateway URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gateway/route", exchange -> {
            // The request URI carries no host, so a fixed one is prefixed to let Uri parse the
            // query parameters.
            Uri uri = Uri.parse("http://127.0.0.1" + exchange.getRequestURI());
            String body;
            // Server-time requests get a fixed answer and are not recorded as pages.
            if ("minebex.system.timestamp.get".equals(uri.getQueryParameter("method"))) {
                body = "{\"timestamp\":1700000000}";
            } else {
                String page = uri.getQueryParameter("page");
                pages.add(page);
                StringBuilder names = new StringBuilder();
                // Only page "1" gets names, "n0" through "n99", for 100 entries in all. Any other
                // page gets an empty array.
                for (int i = 0; "1".equals(page) && i < 100; i++) {
                    names.append(i == 0 ? "" : ",").append("\"n").append(i).append("\"");
                }
                body = "{\"success\":true,\"names\":[" + names + "]}";
                // The page number is recorded before the failure replaces the body, so failed
                // requests still appear in the page list.
                if (failing) {
                    body = "{\"success\":false,\"message\":\"busy\"}";
                }
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        final String gateway = "http://127.0.0.1:" + server.getAddress().getPort() + "/gateway/route";
        // Points the API client at this server's gateway path for the current test.
        TestApiConfig.use("", gateway, null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * A request is finished before its answer is posted to the main thread, so this also waits
     * for the network call to end: OkHttp counts it running until its callback has posted.
     */
    private static void waitFor(RecyclerPageLoader<?, ?> loader) throws InterruptedException {
        // Gives up after ten seconds, so a stuck request fails the assertions instead of hanging
        // the run.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while ((loader.isLoading() || HttpClientManager.getClient().dispatcher().runningCallsCount() > 0)
                && System.currentTimeMillis() < end);
        // A last pass delivers anything posted while the loop was ending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstPageFillsListAndEmptyPageStopsLoading() throws Exception {
        final HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        RecyclerPageLoader<Names, String> loader = new RecyclerPageLoader<Names, String>() {
            @Override
            public LoadMoreRecyclerAdapter<String> createAdapter() {
                return new NamesAdapter(activity);
            }

            @Override
            public RecyclerView.LayoutManager createLayoutManager() {
                return new LinearLayoutManager(activity);
            }

            @Override
            public PageRequest<Names> createRequest() {
                return new NamesRequest();
            }
        };
        loader.attachToActivity(activity);

        // a pull on the list asks for page 1 again
        loader.getPullToRefreshView().setRefreshing();
        waitFor(loader);

        NamesAdapter adapter = (NamesAdapter) loader.getRecyclerView().getAdapter();
        // Page 1 held 100 names, the list shows all of them, and the empty view stays hidden.
        assertEquals(100, adapter.getDataCount());
        assertEquals(View.GONE, loader.getEmptyView().getVisibility());
        assertTrue(loader.hasMoreData());

        // scrolling to the end asks for the next page; an empty page keeps the items and ends paging
        loader.getRecyclerView().scrollBy(0, 100000);
        waitFor(loader);

        // The pull asked for page 1 and the scroll for page 2. The empty page 2 leaves the 100
        // items in place and clears hasMoreData.
        assertEquals(java.util.Arrays.asList("1", "2"), pages);
        assertEquals(100, adapter.getDataCount());
        assertFalse(loader.hasMoreData());
    }

    @Test
    public void retryAfterAFailedRefreshAsksForPageOne() throws Exception {
        final HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        RecyclerPageLoader<Names, String> loader = new RecyclerPageLoader<Names, String>() {
            @Override
            public LoadMoreRecyclerAdapter<String> createAdapter() {
                return new NamesAdapter(activity);
            }

            @Override
            public RecyclerView.LayoutManager createLayoutManager() {
                return new LinearLayoutManager(activity);
            }

            @Override
            public PageRequest<Names> createRequest() {
                return new NamesRequest();
            }
        };
        loader.attachToActivity(activity);
        loader.getPullToRefreshView().setRefreshing();
        waitFor(loader);
        loader.getRecyclerView().scrollBy(0, 100000);
        waitFor(loader);

        // a pull fails, and the user taps the error view to try again
        failing = true;
        // The server now answers with success false, so this refresh fails.
        loader.getPullToRefreshView().setRefreshing();
        waitFor(loader);
        failing = false;
        // Clicking the empty view triggers the retry.
        loader.getEmptyView().performClick();
        waitFor(loader);

        // Requests so far: the first pull (1), the scroll (2), the failed pull (1), then the retry
        // (1). A retry starts again from page 1 and does not go on from page 2.
        assertEquals(java.util.Arrays.asList("1", "2", "1", "1"), pages);
        // 100 items, not 200, so reloading page 1 does not add its names a second time.
        assertEquals(100, ((NamesAdapter) loader.getRecyclerView().getAdapter()).getDataCount());
        assertEquals(View.GONE, loader.getEmptyView().getVisibility());
    }
}
