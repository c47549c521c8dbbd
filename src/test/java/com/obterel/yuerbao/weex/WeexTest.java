/*
 * Follows a weex link from the router to the page and into the page's hybrid module. HBRouter.open
 * must start WXDevActivity with the decoded url extra. The page is then built from that intent
 * while analytics collect each event through a listener, so the page's render error can be seen.
 * An HBHybrid module bound to the page then runs three actions, each answering through one
 * JSCallback into answer.
 */
package com.obterel.yuerbao.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.common.analyse.AnalyseAgent;
import com.minebex.common.analyse.LogListener;
import com.minebex.common.analyse.PlainJsonConfig;
import com.obterel.yuerbao.weex.module.HBHybrid;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.valsaro.android.hbhybrid.HybridResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The weex routes open WXDevActivity; the weex module "hybrid" runs the same HybridAction classes in it. */
@RunWith(RobolectricTestRunner.class)
public class WeexTest {
    /**
     * Set by the callback, so it holds whatever the last action answered.
     */
    private Map answer;

    @Test
    public void weexRouteOpensThePageAndItsHybridModuleRunsActions() throws Exception {
        // As the app's start does: analytics set up, here with a listener that sees each event.
        final List<String> events = new CopyOnWriteArrayList<>();
        // Analytics are set up before the page opens so its events reach the listener.
        AnalyseAgent.getInstance().init(RuntimeEnvironment.getApplication(), new PlainJsonConfig());
        AnalyseAgent.getInstance().setListener(new LogListener() {
            @Override
            public void onLog(String message) {
                events.add(message);
            }
        });
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The url query value is percent-encoded in the link; the page receives it decoded in its
        // url extra.
        assertTrue(HBRouter.open(from, "yuerbao://weex?url=https%3A%2F%2Fm.parenting.example%2Fw.js"));
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(WXDevActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://m.parenting.example/w.js", started.getStringExtra("url"));
        WXDevActivity page = Robolectric.buildActivity(WXDevActivity.class, started).setup().get();
        // The engine stand-in runs no bundle: the page reports that it could not render.
        for (int i = 0; i < 50 && !events.toString().contains("perf_weex_error"); i++) {
            Thread.sleep(20);
        }
        assertTrue(events.toString(), events.toString().contains("perf_weex_error"));

        HBHybrid module = new HBHybrid();
        // The module reaches its page through mWXSDKInstance; it is set by hand because no engine
        // created this module.
        module.mWXSDKInstance = new WXSDKInstance(page);
        JSCallback callback = new JSCallback() {
            @Override
            public void invoke(Object data) {
                answer = (Map) data;
            }
        };
        module.doAction("showToast", Collections.singletonMap("title", "hello"), callback);
        // The toast is posted to the main looper and only shows once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // A successful action answers with a data key whose value is null.
        assertTrue(answer.containsKey("data") && answer.get("data") == null);

        // An unknown action name answers with an error HybridResult of code 1 rather than
        // throwing.
        module.doAction("noSuchTarget", null, callback);
        assertEquals(1, ((HybridResult) answer.get("error")).code);

        module.doAction("close", null, callback);
        // close finishes the page the module is bound to.
        assertTrue(page.isFinishing());
    }
}
