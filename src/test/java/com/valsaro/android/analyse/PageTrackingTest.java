/*
 * Exercises page analytics through AnalyseManager and PageTracker, collecting every line the
 * AnalyseAgent listener sees; each line starts with an event prefix such as page_start: followed
 * by JSON. Pages get names from class annotations: AnalysePage by pageName or value, and PageTag
 * by name. Logging runs on the AnalyseExecutor thread, so a test must call drain before reading
 * logs. setUp swaps both singletons for new objects so no page state carries over from an earlier
 * test.
 */
package com.valsaro.android.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.minebex.common.analyse.AnalyseAgent;
import com.minebex.common.analyse.AnalyseExecutor;
import com.minebex.common.analyse.PlainJsonConfig;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.analyse.annotations.PageTag;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.frame.FrameFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A page annotated with AnalysePage (or named by PageTag) reports page_start and page_end under its name; events carry the page; a FrameFragment page reports the rows its list showed. */
@RunWith(RobolectricTestRunner.class)
public class PageTrackingTest {

    @AnalysePage(pageName = "育儿首页")
    public static class HomePage extends Activity {
    }

    @AnalysePage(value = "详情页")
    public static class DetailPage extends Activity {
    }

    @PageTag(name = "视频剪裁")
    public static class TaggedPage extends Activity {
    }

    /**
     * The analyse_target argument set by at becomes the router value reported in page_start.
     */
    @AnalysePage(pageName = "路由页")
    public static class RoutedPage extends com.valsaro.android.analyse.superclass.AnalyseFragment {
        static RoutedPage at(String router) {
            RoutedPage page = new RoutedPage();
            android.os.Bundle args = new android.os.Bundle();
            args.putString("analyse_target", router);
            page.setArguments(args);
            return page;
        }
    }

    @AnalysePage(pageName = "帖子列表")
    public static class ListPage extends FrameFragment {
    }

    /**
     * Supplies only an id; the other IdAnalyse methods return null or do nothing. The ids are what
     * list_show reports.
     */
    public static class Post implements IdAnalyse {
        final String id;

        Post(String id) {
            this.id = id;
        }

        public String analyseId() {
            return id;
        }

        public String analyseIdName() {
            return null;
        }

        public String analyseRecomId() {
            return null;
        }

        public String analyseIdTrackData() {
            return null;
        }

        public JsonObject getNeZha() {
            return null;
        }

        public void fillPagedMap(Map<Object, Object> pagedCache, HashMap<Object, PagedToStringList> recordPagedMap) {
        }
    }

    /**
     * One TextView row per post, showing its id, with a single view type.
     */
    static class PostAdapter extends BaseRecyclerAdapter<Post> {
        PostAdapter(FragmentActivity context, List<Post> posts) {
            super(context, posts);
        }

        public int getViewType(int position) {
            return 0;
        }

        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position).id);
        }

        public int getDataCount() {
            return items.size();
        }
    }

    /**
     * The listener adds from the analyse thread while the test thread reads, so a list that allows
     * that without a lock is used.
     */
    private final List<String> logs = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The tracker and the manager holding it are one per process and keep the page that an
        // earlier test's activity left current: each test starts with the fresh ones of a new process.
        for (Class<?> holder : new Class<?>[]{PageTracker.class, AnalyseManager.class}) {
            // Uses the private no-argument constructor and the static field named instance, which
            // both classes must have; the new object replaces the shared one.
            Constructor<?> create = holder.getDeclaredConstructor();
            create.setAccessible(true);
            Field instance = holder.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, create.newInstance());
        }
        AnalyseAgent agent = AnalyseAgent.getInstance();
        agent.init(RuntimeEnvironment.getApplication(), new PlainJsonConfig());
        // Set after init so setup adds no lines to logs.
        agent.setListener(logs::add);
    }

    /**
     * Posts a task behind any pending work and waits for it, which shows earlier logging is done
     * only if the executor runs tasks in posting order. After 5 s the test fails instead of
     * hanging.
     */
    private void drain() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        AnalyseExecutor.post(latch::countDown);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    /**
     * First line with the prefix, or null if none.
     */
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
        // Built without setup, so no lifecycle runs. The manager's callbacks are called by hand in
        // the framework's order: activity resumed, page resumed, event, page paused.
        Activity home = Robolectric.buildActivity(HomePage.class).get();
        AnalyseManager manager = AnalyseManager.getInstance();
        manager.onActivityResumed(home);
        manager.onPageResume(home);
        Map<String, Object> data = new HashMap<>();
        data.put("btn", "share");
        manager.onEvent("点击分享", data);
        manager.onPagePause(home);
        drain();

        // page_start carries the page name in its JSON. event_click carries e_name and the page,
        // with the event's data merged in as btn.
        String start = find("page_start:");
        assertTrue(String.valueOf(logs), start != null && start.contains("\"page\":\"育儿首页\""));
        String click = find("event_click:");
        assertTrue(click, click != null && click.contains("\"e_name\":\"点击分享\"") && click.contains("\"page\":\"育儿首页\"")
                && click.contains("\"btn\":\"share\""));
        assertTrue(String.valueOf(logs), find("page_end:") != null && find("page_end:").contains("育儿首页"));
        assertEquals("育儿首页", manager.getPageName(home));

        // onActivityResumed alone is enough for getPageName to name the activity.
        Activity detail = Robolectric.buildActivity(DetailPage.class).get();
        manager.onActivityResumed(detail);
        assertEquals("详情页", manager.getPageName(detail));
        // PageTag names a page as AnalysePage's value or name do.
        Activity tagged = Robolectric.buildActivity(TaggedPage.class).get();
        manager.onActivityResumed(tagged);
        assertEquals("视频剪裁", manager.getPageName(tagged));
    }

    @Test
    public void aPageShownAgainKeepsThePageItCameFromAsSource() throws Exception {
        AnalyseManager manager = AnalyseManager.getInstance();
        RoutedPage home = RoutedPage.at("bb/home");
        RoutedPage detail = RoutedPage.at("bb/detail");
        // detail is shown after home and home is shown again, which makes detail home's source.
        // Pausing and resuming home once more stands for the screen going off and on.
        manager.onFragmentResumed(home);
        manager.onFragmentResumed(detail);
        manager.onPageResume(detail);
        manager.onPagePause(detail);
        manager.onPageResume(home);
        manager.onPagePause(home);
        // The screen goes off and on: home starts again, still coming from the detail page.
        manager.onPageResume(home);
        drain();

        // The last page_start is taken, because earlier ones belong to the first resumes.
        String start = null;
        for (String log : logs) {
            if (log.startsWith("page_start:")) {
                start = log;
            }
        }
        assertTrue(String.valueOf(logs), start != null && start.contains("\"router\":\"bb/home\"")
                && start.contains("source_kv") && start.contains("bb/detail"));
    }

    @Test
    public void aChildPageStartedWhileTheSessionIsSentIsKept() throws Exception {
        // A child page is started whose collectParams blocks for 300 ms. uploadSession then builds
        // the session on the analyse thread, and a third page starts under home while that build
        // is stalled. Home must still list the new page among its children after drain.
        PageTracker tracker = PageTracker.getInstance();
        PageInfo home = new PageInfo();
        home.router = "bb/home";
        tracker.onPageStart(home);
        CountDownLatch building = new CountDownLatch(1);
        // Passing home to the PageInfo constructor makes home its parent.
        tracker.onPageStart(new PageInfo(home) {
            @Override
            protected Map<String, Object> collectParams(boolean nested) {
                building.countDown();
                try {
                    Thread.sleep(300); // the session is being built on the analyse thread
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return super.collectParams(nested);
            }
        });
        tracker.uploadSession();
        // Waiting on the latch makes sure the session build is under way before the list page
        // starts.
        assertTrue(building.await(5, TimeUnit.SECONDS));
        PageInfo list = new PageInfo(home);
        tracker.onPageStart(list);
        drain();

        assertTrue(home.children.contains(list));
    }

    @Test
    public void pagedFrameReportsTheRowsItShowedWhenThePageEnds() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListPage page = new ListPage();
        // commitNow attaches the fragment at once, so its recycler view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView list = page.getRecyclerView().getRefreshableView();
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new PostAdapter(host, Arrays.asList(new Post("p1"), new Post("p2"))));
        View root = host.getWindow().getDecorView();
        // A measure and layout at 480 by 800 after the adapter is set places both rows on screen
        // before the page ends.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);

        // Calling onPause directly ends the page. list_show must carry the shown ids, comma-joined
        // in row order, together with the page name.
        page.onPause();
        drain();

        String shown = find("list_show:");
        assertTrue(String.valueOf(logs), shown != null && shown.contains("\"ids\":\"p1,p2\"") && shown.contains("帖子列表"));
    }
}
