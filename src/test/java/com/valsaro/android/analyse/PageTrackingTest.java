package com.valsaro.android.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.minebex.common.analyse.AnalyseAgent;
import com.minebex.common.analyse.AnalyseConfig;
import com.minebex.common.analyse.AnalyseExecutor;
import com.minebex.common.analyse.strategy.EventCodec;
import com.minebex.common.analyse.strategy.EventFilter;
import com.minebex.common.analyse.strategy.EventMarker;
import com.minebex.common.analyse.strategy.ParamsEnricher;
import com.valsaro.android.analyse.annotations.AnalysePage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A page annotated with AnalysePage reports page_start and page_end under its name; events carry the page. */
@RunWith(RobolectricTestRunner.class)
public class PageTrackingTest {

    @AnalysePage(pageName = "育儿首页")
    public static class HomePage extends Activity {
    }

    @AnalysePage(value = "详情页")
    public static class DetailPage extends Activity {
    }

    private final List<String> logs = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        AnalyseAgent agent = AnalyseAgent.getInstance();
        agent.init(RuntimeEnvironment.getApplication(), new AnalyseConfig() {
            @Override
            public EventCodec getTransport() {
                return new EventCodec() {
                    @Override
                    public String serialize(Object o) {
                        return new Gson().toJson(o);
                    }

                    @Override
                    public String encrypt(String jsonStr) {
                        return jsonStr;
                    }
                };
            }

            @Override
            public List<EventFilter> getEventFilters() {
                return null;
            }

            @Override
            public EventMarker getSampleStrategy() {
                return null;
            }

            @Override
            public List<ParamsEnricher> getParamProviders() {
                return null;
            }

            @Override
            public int parseResponseCode(String body, String signKey) {
                return 0;
            }
        });
        agent.setListener(logs::add);
    }

    private void drain() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        AnalyseExecutor.post(latch::countDown);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    private String find(String prefix) {
        for (String log : logs) {
            if (log.startsWith(prefix)) {
                return log;
            }
        }
        return null;
    }

    @Test
    public void pageLifecycleAndEventsCarryThePageName() throws Exception {
        Activity home = Robolectric.buildActivity(HomePage.class).get();
        AnalyseManager manager = AnalyseManager.getInstance();
        manager.onActivityResumed(home);
        manager.onPageResume(home);
        Map<String, Object> data = new HashMap<>();
        data.put("btn", "share");
        manager.onEvent("点击分享", data);
        manager.onPagePause(home);
        drain();

        String start = find("page_start:");
        assertTrue(String.valueOf(logs), start != null && start.contains("\"page\":\"育儿首页\""));
        String click = find("event_click:");
        assertTrue(click, click != null && click.contains("\"e_name\":\"点击分享\"") && click.contains("\"page\":\"育儿首页\"")
                && click.contains("\"btn\":\"share\""));
        assertTrue(String.valueOf(logs), find("page_end:") != null && find("page_end:").contains("育儿首页"));
        assertEquals("育儿首页", manager.getPageName(home));

        Activity detail = Robolectric.buildActivity(DetailPage.class).get();
        manager.onActivityResumed(detail);
        assertEquals("详情页", manager.getPageName(detail));
    }
}
