package com.obterel.yuerbao.hybrid.cache2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.obterel.yuerbao.hybrid.HybridBackend;
import com.obterel.yuerbao.hybrid.WebActivity;
import com.obterel.yuerbao.hybrid.WebViewFragment;
import com.valsaro.android.yuerbaobase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Scanner;

import backend.BackendServer;

/** WebCacheService fetches the offline package from the backend; the web page is then served its files from it. */
@RunWith(RobolectricTestRunner.class)
public class WebCacheTest {
    private static final String PAGE_JS = "https://m.parenting.example/app/index.js";

    @Test
    public void offlinePackageIsFetchedAndServedToThePage() throws Exception {
        BackendServer backend = HybridBackend.start();
        backend.store().addWebPackage("7", Collections.singletonMap(PAGE_JS, "var cached = 1;".getBytes(StandardCharsets.UTF_8)));

        Intent sync = new Intent(RuntimeEnvironment.getApplication(), WebCacheService.class)
                .putExtra("hybrid_api_url", backend.baseUrl() + "/hybrid/packages");
        Robolectric.buildIntentService(WebCacheService.class, sync).handleIntent();

        WebActivity activity = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", "https://m.parenting.example/app/index.html")).setup().get();
        WebView webView = ((WebViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getRecyclerView();
        WebResourceResponse response = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, PAGE_JS);
        assertEquals("var cached = 1;", new Scanner(response.getData(), "UTF-8").useDelimiter("\\A").next());
        // A file that no package holds goes to the network.
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, "https://m.parenting.example/app/other.js"));
    }
}
