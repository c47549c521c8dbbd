/*
 * Drives the app's web pages under Robolectric: each test launches its own AppHost (signing in
 * first where the bridge must know the user), opens a page through a router URL, then takes the
 * page's JavaScript bridge from the WebView shadow and posts JSON messages to it as the page's
 * script would. The bridge's answers are read back as the last URL the WebView loaded, a
 * javascript: call that carries the message id. The backend is started once for the class and
 * shared by every test; each test closes its activities at the end.
 */
package com.obterel.yuerbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.hybrid.WebActivity;
import com.obterel.yuerbao.hybrid.WebActivity2;
import com.obterel.yuerbao.hybrid.WebViewFragment;
import com.obterel.yuerbao.hybrid.cache2.WebCacheService;
import com.valsaro.android.hbhybrid.HybridBridge;
import com.valsaro.android.yuerbaobase.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Scanner;

/** The web pages from the start: a route opens the page, and its JS bridge answers for the signed-in user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HybridJobsTest {

    /**
     * Runs once before any test builds an AppHost, so every host talks to the same started
     * backend.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppHost.backend();
    }

    /**
     * Reads the WebView out of the fragment in the page's fragment container; the cast means the
     * page passed in must be a WebActivity.
     */
    private static WebView webView(Activity page) {
        return ((WebViewFragment) ((WebActivity) page).getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getWebView();
    }

    @Test
    public void webPageRouteOpensThePageWhoseBridgeKnowsTheUser() throws Exception {
        AppHost host = new AppHost();
        host.signIn("13900000401");
        host.launch(4000);
        // The url parameter is percent-encoded so its scheme, slashes and dots stay inside one
        // query value; title is the text the page shows.
        assertTrue(HBRouter.open(host.top(), "yuerbao://bb/base/webview?url=https%3A%2F%2Fm.parenting.example%2Fvip.html&title=Club"));
        Activity page = host.run(1000);
        assertEquals(WebActivity.class, page.getClass());
        assertTrue(AppHost.visibleTexts(page).contains("Club"));

        WebView webView = webView(page);
        // The bridge is found under the name the page's script calls, as registered with the
        // WebView.
        HybridBridge bridge = (HybridBridge) shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridge");
        bridge.sendMessage("{\"id\":1,\"target\":\"login\"}");
        // The answer is posted, not returned, so the looper runs before the last loaded URL is
        // read.
        host.run(300);
        String answer = shadowOf(webView).getLastLoadedUrl();
        // The answer for id 1 carries a null error and a result whose session equals the signed-in
        // account's session.
        assertTrue(answer, answer.startsWith("javascript:WebViewJavascriptBridge.actionDidFinish(1, null, ")
                && answer.contains("\"session\":\"" + AccountManager.getInstance().getSession() + "\""));

        // The page opens another through a route of the second web page, and closes it again.
        bridge.sendMessage("{\"id\":2,\"target\":\"openURL\",\"data\":{\"url\":\"yuerbao://bb/base/webview1?url=https%3A%2F%2Fm.parenting.example%2Fterms.html\"}}");
        // openURL with an app route opens the second web page class, and its url extra holds the
        // decoded address.
        Activity second = host.run(1000);
        assertEquals(WebActivity2.class, second.getClass());
        assertEquals("https://m.parenting.example/terms.html", second.getIntent().getStringExtra("url"));
        HybridBridge secondBridge = (HybridBridge) shadowOf(webView(second)).getJavascriptInterface("WebViewJavascriptBridge");
        // The second page's bridge has its own ids, so id 1 here does not clash with the first
        // page's id 1.
        secondBridge.sendMessage("{\"id\":1,\"target\":\"close\"}");
        assertEquals(page, host.run(500));
        // Closing the opened page is what answers the first page's openURL message, id 2, with a
        // null error and a null result.
        assertEquals("javascript:WebViewJavascriptBridge.actionDidFinish(2, null, null)", shadowOf(webView).getLastLoadedUrl());
        host.closeAll();
    }

    @Test
    public void bindWeixinWithoutWeixinInstalledAnswersThePageWithAFailure() throws Exception {
        AppHost host = new AppHost();
        host.signIn("13900000402");
        host.launch(4000);
        assertTrue(HBRouter.open(host.top(), "yuerbao://bb/base/webview?url=https%3A%2F%2Fm.parenting.example%2Fvip.html"));
        WebView webView = webView(host.run(1000));
        ((HybridBridge) shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridge")).sendMessage("{\"id\":3,\"target\":\"bindWeixinAccount\"}");
        host.run(300);
        // A failure is answered with id 3 and an error object holding code 2 and a message, with
        // no result argument.
        assertEquals("javascript:WebViewJavascriptBridge.actionDidFinish(3, {\"code\":2,\"message\":\"操作失败\"})", shadowOf(webView).getLastLoadedUrl());
        host.closeAll();
    }

    @Test
    public void offlinePackageIsFetchedAtTheStartOnWifiAndServedToThePage() throws Exception {
        String js = "https://m.parenting.example/club/app.js";
        // Package "8" maps one URL to the script's bytes; the sync fetches it from the backend.
        AppHost.backend().store().addWebPackage("8", Collections.singletonMap(js, "var club = 1;".getBytes(StandardCharsets.UTF_8)));
        AppHost host = new AppHost();
        // The phone is on Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before launch, so the start already sees a connected Wi-Fi network when it asks for
        // the sync.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        host.launch(4000);
        // The start asks for the package sync; Android runs the service it names.
        Intent sync = null;
        // Drains every service started so far and keeps the last one aimed at WebCacheService;
        // other started services are skipped.
        for (Intent started; (started = shadowOf(host.app).getNextStartedService()) != null; ) {
            if (WebCacheService.class.getName().equals(started.getComponent().getClassName())) {
                sync = started;
            }
        }
        // Robolectric does not run a started service by itself, so the sync intent is handled
        // here, before the page opens.
        Robolectric.buildIntentService(WebCacheService.class, sync).handleIntent();

        assertTrue(HBRouter.open(host.top(), "yuerbao://bb/base/webview?url=https%3A%2F%2Fm.parenting.example%2Fclub%2Findex.html"));
        WebView webView = webView(host.run(1000));
        // Asked as the WebView would ask for a resource; a non-null response is served from the
        // package instead of the network.
        WebResourceResponse cached = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, js);
        // The \A delimiter makes the whole stream one token, so next() returns the full file.
        assertEquals("var club = 1;", new Scanner(cached.getData(), "UTF-8").useDelimiter("\\A").next());
        // A file that no package holds goes to the network.
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, "https://m.parenting.example/club/other.js"));
        host.closeAll();
    }

    @Test
    public void shakeListeningEndsWhenThePageIsLeftUnshaken() throws Exception {
        AppHost host = new AppHost();
        host.launch(4000);
        assertTrue(HBRouter.open(host.top(), "yuerbao://bb/base/webview?url=https%3A%2F%2Fm.parenting.example%2Fvip.html"));
        Activity page = host.run(1000);
        ShadowSensorManager sensors = shadowOf((SensorManager) page.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // An accelerometer must be registered first, or the shake request would have no sensor to
        // listen to.
        sensors.addSensor(accelerometer);
        ((HybridBridge) shadowOf(webView(page)).getJavascriptInterface("WebViewJavascriptBridge")).sendMessage("{\"id\":1,\"target\":\"shake\"}");
        host.run(300);
        // The shake request registers exactly one listener.
        assertEquals(1, sensors.getListeners().size());
        // The user goes back without shaking; the phone still moves.
        page.finish();
        // Running the looper lets the finish reach the page's teardown before the sensor list is
        // checked.
        host.run(300);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        // An empty list after an event shows the listener was removed when the page was left, not
        // by the event.
        assertTrue(sensors.getListeners().isEmpty());
        host.closeAll();
    }
}
