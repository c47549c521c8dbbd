/*
 * Shows the forum home "hot" tab as a vertical list of posts, first filled from a cache-only
 * request and then refreshed from the network. Pull-style refreshes go through refreshList and
 * loadData: the first uses page 1 and replaces the list, and later ones use page 0 and put new
 * posts at the top. Scrolling to the end calls loadMore, which fetches page + 1 and adds it at the
 * bottom. A Handler holding only a weak reference runs the delayed auto-refresh and shows the
 * remind tip five minutes after the last reset. A static loading flag blocks overlapping
 * refreshes, and EventBus is used both ways: the fragment listens for group join changes and posts
 * the result of each refresh.
 */
package com.valsaro.minebex.forum.home.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minebex.common.analyse.AnalyseAgent;
import com.obterel.yuerbao.analy.ExposureTracker;
import com.obterel.yuerbao.utils.ViewHelper;
import com.valsaro.android.analyse.PageInfo;
import com.valsaro.android.analyse.PageInfoRegistry;
import com.valsaro.android.analyse.PageListenerRegistry;
import com.valsaro.android.analyse.annotations.AnalyseSkip;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.home.ForumHomeView;
import com.valsaro.minebex.forum.home.adapter.HotTabPostAdapter;
import com.valsaro.minebex.forum.home.event.RequestResultEvent;
import com.valsaro.minebex.forum.post.event.SourceEvent;
import com.valsaro.minebex.forum.post.model.ForumHomeHotTabReqResult;
import com.valsaro.minebex.forum.post.model.ForumHomeTopicData;
import com.valsaro.minebex.forum.post.request.ForumTabRequest;
import com.valsaro.minebex.forum.utils.ForumPreferences;
import com.valsaro.minebex.forum.utils.ForumViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@AnalyseSkip
public class ForumHomeChildHotFragment extends BaseFragment implements ForumHomeView {

    /**
     * Message code that makes the handler call refreshList; loadCache sends it.
     */
    private static final int MSG_AUTO_REFRESH = 1;
    /**
     * Message code that makes the handler show the remind tip; resetRefreshTimer schedules it.
     */
    private static final int MSG_SHOW_REMIND_TIP = 2;
    /**
     * 5 * 60 * 1000 = 300000 ms, the wait after the last reset before the remind tip appears.
     */
    private static final long TIP_REFRESH_INTERVAL = 5 * 60 * 1000L;
    /**
     * Last page reached by load more. Only loadMoreCallback raises it, and refreshCallback resets
     * it to 1 when a result reports page 1.
     */
    private int page = 1;
    /**
     * Read by the adapter's load-more listener. Refresh and load-more results set it, depending on
     * whether they returned posts.
     */
    private boolean hasMore = true;
    private RecyclerView recyclerView;
    private HotTabPostAdapter adapter;
    private String tabName;
    /**
     * Replaced only by results that carry at least two topics, so a shorter topic list keeps the
     * previous one.
     */
    private List<ForumHomeTopicData> topics = new ArrayList<>();
    private ForumTabRequest hotRequest;
    /**
     * Makes the first refreshList load page 1, which replaces the list through refreshCallback.
     * Every later call loads page 0, which adds posts at the top.
     */
    private boolean firstLoad = true;
    /**
     * Static, so one value is shared by every instance of this fragment. loadData sets it, and the
     * top and refresh callbacks clear it in onFinish. refreshList does nothing while it is set.
     */
    private static boolean loading;
    private EmptyView emptyView;
    //自动刷新的时候，显示的提示
    private View remindTipView;
    /**
     * First visible position seen by the previous scroll event. It is used to notice the moment
     * the list scrolls past position 50.
     */
    private int lastVisiblePosition = 0;
    /**
     * The Handler holds the fragment only through a WeakReference, so pending delayed messages do
     * not keep a discarded fragment alive.
     */
    private FragmentHandler handler = new FragmentHandler(this);
    private static class FragmentHandler extends Handler {
        private final WeakReference<ForumHomeChildHotFragment> fragmentRef;

        private FragmentHandler(ForumHomeChildHotFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void dispatchMessage(Message msg) {
            ForumHomeChildHotFragment fragment = fragmentRef.get();
            // Messages that arrive after the fragment is collected or its activity is destroyed
            // are dropped without touching any view.
            if (fragment == null || AndroidUtils.isActivityDestroyed(fragment.getActivity())) {
                return;
            }
            switch (msg.what) {
                case MSG_AUTO_REFRESH:
                    fragment.refreshList();
                    break;
                case MSG_SHOW_REMIND_TIP:
                    fragment.remindTipView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * needRequest false skips the cache load only the first time a view is created, because
     * onCreateView sets the flag back to true.
     */
    public static ForumHomeChildHotFragment newInstance(String tabName, boolean needRequest) {
        ForumHomeChildHotFragment fragment = new ForumHomeChildHotFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_tab_tab_name", tabName);
        bundle.putBoolean("yuer_need_request", needRequest);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabName = getArguments().getString("key_tab_tab_name");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_child_hot, container, false);
        initViews(view);
        // A missing argument counts as true, so the cache is loaded by default.
        if (getArguments().getBoolean("yuer_need_request", true)) {
            loadCache();
        }
        // Sets the flag back to true so that a later view recreation loads the cache again.
        getArguments().putBoolean("yuer_need_request", true);
        // Starts the five-minute countdown for the remind tip when each view is created.
        resetRefreshTimer();
        // Paired with the unregister in onDestroyView, so the subscription follows the view's
        // lifetime.
        EventBus.getDefault().register(this);
        return view;
    }
    /**
     * Handles page-0 results: new posts go in at index 0 above the ones already shown, and the
     * list is never cleared.
     */
    private ResultCallback<ForumHomeHotTabReqResult> topCallback = new ResultCallback<ForumHomeHotTabReqResult>() {
        @Override
        public void onFinish() {
            // onFinish clears the flag shared by all instances, which lets refreshList start
            // another request.
            loading = false;
        }

        @Override
        public void onSuccess(ForumHomeHotTabReqResult result) {
            if (!CollectionUtils.isEmpty(result.mPostList)) {
                adapter.getItems().addAll(0, result.mPostList);
                adapter.notifyDataSetChanged();
                hasMore = true;
                emptyView.setVisibility(View.GONE);
                // A successful refresh hides the tip and restarts its five-minute timer.
                hideRemindTip();
                if (ForumViewHelper.isListNotEmpty(result.mTopics) && result.mTopics.size() >= 2) {
                    topics.clear();
                    topics.addAll(result.mTopics);
                }
            } else if (adapter.getItems().isEmpty()) {
                emptyView.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData(0);
                    }
                });
            }
            EventBus.getDefault().post(new RequestResultEvent(result != null && result.isSuccess()));
        }

        @Override
        public void onError(Exception e) {
            EventBus.getDefault().post(new RequestResultEvent(false));
        }
    };
    /**
     * Handles page-1 results from the first refresh or from loadCache's error path.
     */
    private ResultCallback<ForumHomeHotTabReqResult> refreshCallback = new ResultCallback<ForumHomeHotTabReqResult>() {
        @Override
        public void onFinish() {
            loading = false;
        }

        @Override
        public void onSuccess(ForumHomeHotTabReqResult result) {
            // A page-1 result resets the load-more counter so the next loadMore asks for page 2.
            if (result.mPage == 1) {
                page = 1;
            }
            if (!CollectionUtils.isEmpty(result.mPostList)) {
                if (result.mPage == 1) {
                    // The list is cleared before the insert at 0, so a page-1 result replaces the
                    // list instead of adding to it.
                    adapter.getItems().clear();
                }
                adapter.getItems().addAll(0, result.mPostList);
                adapter.notifyDataSetChanged();
                hasMore = true;
                emptyView.setVisibility(View.GONE);
            } else {
                // Unlike topCallback, an empty result here shows the error view even when posts
                // are already listed.
                emptyView.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData(0);
                    }
                });
                // Setting this false stops the adapter from asking for more pages until a later
                // result sets it back to true.
                hasMore = false;
            }
            if (ForumViewHelper.isListNotEmpty(result.mTopics) && result.mTopics.size() >= 2) {
                topics.clear();
                topics.addAll(result.mTopics);
            }
            EventBus.getDefault().post(new RequestResultEvent(result.isSuccess()));
        }

        @Override
        public void onError(Exception e) {
            EventBus.getDefault().post(new RequestResultEvent(false));
        }
    };
    /**
     * Leaves the static loading flag alone, because loadMore never sets it.
     */
    private ResultCallback<ForumHomeHotTabReqResult> loadMoreCallback = new ResultCallback<ForumHomeHotTabReqResult>() {
        @Override
        public void onFinish() {
        }

        @Override
        public void onSuccess(ForumHomeHotTabReqResult result) {
            // Tells the adapter the request finished before the items change, whatever the result
            // holds.
            adapter.onLoadSuccess();
            if (result.mPostList != null && !result.mPostList.isEmpty()) {
                // The page count rises only when posts arrive, so after an empty or failed result
                // the next loadMore asks for the same page again.
                page++;
                adapter.getItems().addAll(result.mPostList);
                adapter.notifyDataSetChanged();
                hasMore = true;
            } else {
                hasMore = false;
            }

        }

        @Override
        public void onError(Exception e) {
            adapter.onLoadFailed();
        }
    };

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyView = (EmptyView) view.findViewById(R.id.ev_empty);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        remindTipView = view.findViewById(R.id.tv_remind_new_tip);
        adapter = new HotTabPostAdapter(ForumHomeChildHotFragment.this);
        adapter.setTab(tabName);
        recyclerView.setAdapter(adapter);
        // Turns off nested scrolling for the list.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int first = layoutManager.findFirstVisibleItemPosition();
                // The tip shows only when the first visible item crosses from 50 or less to above
                // 50, such as 48 to 53. Further scrolling above 50 does not show it again until
                // the list has come back to 50 or below.
                if (first > 50 && lastVisiblePosition <= 50) {//说明滑过了多页，构造提示
                    remindTipView.setVisibility(View.VISIBLE);
                }
                lastVisiblePosition = first;
            }
        });

        adapter.setLoadMoreListener(new LoadMoreRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public boolean hasMore() {
                return hasMore;
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        // Tapping the tip scrolls smoothly to the top, refreshes, and hides the tip, which also
        // restarts its timer.
        remindTipView.setOnClickListener(v -> {
            layoutManager.smoothScrollToPosition(recyclerView, null, 0);
            refreshList();
            hideRemindTip();
        });
    }

    /**
     * Loads page 1 from cache only, so the list has content before the network refresh that
     * follows.
     */
    private void loadCache() {
        // If the "forum_home_cache" preference holds a non-empty string, it is overwritten with an
        // empty one.
        if (!TextUtils.isEmpty(ForumPreferences.migrateString(getActivity(), "forum_home_cache", ""))) {
            ForumPreferences.putString(getActivity(), "forum_home_cache", "");
        }

        final ForumTabRequest request = new ForumTabRequest();
        request.setPage(1);
        request.cacheOnly();
        request.setCallback(new ResultCallback<ForumHomeHotTabReqResult>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(ForumHomeHotTabReqResult result) {
                if (ForumViewHelper.isListNotEmpty(result.mPostList)) {
                    adapter.addItems(result.mPostList);
                }
                // After the cache is read, refreshList runs 100 ms later through the handler, so
                // the network refresh starts only while the activity is still alive.
                handler.sendEmptyMessageDelayed(MSG_AUTO_REFRESH, 100);
            }

            @Override
            public void onError(Exception e) {
                // With no cache, the loading state is shown and page 1 is fetched directly,
                // skipping refreshList's loading guard.
                emptyView.showLoading();
                loadData(1);
            }
        });
        addRequest(request);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            // Removes both the pending auto-refresh and the pending tip, because their targets
            // belong to the view being destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SourceEvent event) {
        if (null != event) {
            // Source type 1 marks the group named in the event as joined (1) and type 2 as not
            // joined (0). Other types are ignored.
            switch (event.getSourceType()) {
                case 1:
                    adapter.updateGroupJoinState(event.getContent(), 1);
                    break;
                case 2:
                    adapter.updateGroupJoinState(event.getContent(), 0);
                    break;
            }
        }
    }

    private void resetRefreshTimer() {
        // The old message is removed first, so at most one tip is pending and each call restarts
        // the full five-minute wait.
        handler.removeMessages(MSG_SHOW_REMIND_TIP);
        handler.sendEmptyMessageDelayed(MSG_SHOW_REMIND_TIP, TIP_REFRESH_INTERVAL);
    }

    private void hideRemindTip() {
        remindTipView.setVisibility(View.GONE);
        resetRefreshTimer();
    }

    /**
     * Page 0 goes through topCallback, which adds newer posts at the top, and any other page goes
     * through refreshCallback. While the last request is unfinished the call does nothing and does
     * not set loading.
     */
    private void loadData(int page) {
        if (hotRequest == null || hotRequest.isFinished()) {
            loading = true;
            hotRequest = new ForumTabRequest();
            hotRequest.setPage(page);
            if (page == 0) {
                hotRequest.setCallback(topCallback);
            } else {
                hotRequest.setCallback(refreshCallback);
            }
            addRequest(hotRequest);

            Map<String, Object> data = new HashMap<>();
            data.put("router", "bb/forum/home");
            data.put("tab", "热门");
            // A "pulldown" event is tracked only when a request is actually sent.
            AnalyseAgent.peekInstance().trackEvent("pulldown", data);
        }
    }

    /**
     * Reuses the hotRequest field, so a pending load-more also blocks loadData until it finishes.
     * With page = 3 it requests page 4.
     */
    private void loadMore() {
        if (!ViewHelper.isRequestActive(hotRequest)) {
            hotRequest = new ForumTabRequest();
            hotRequest.setPage(page + 1);
            hotRequest.setCallback(loadMoreCallback);
            addRequest(hotRequest);

            Map<String, Object> data = new HashMap<>();
            data.put("router", "bb/forum/home");
            data.put("tab", "热门");
            data.put("num", page + 1);
            AnalyseAgent.peekInstance().trackEvent("vslide_show", data);
        }
    }

    @Override
    public void onHomeRefresh() {
        refreshList();
    }

    @Override
    public void onTabShown() {
        // Refreshes when the tab is shown with nothing listed yet. A tab that already has posts is
        // left as it is.
        if (adapter == null || adapter.isEmpty()) {
            refreshList();
        }
    }

    private void refreshList() {
        // Skips the refresh while any instance has a refresh pending, or before the view exists.
        if (loading || recyclerView == null) {
            return;
        }
        // Jumps to the top before loading, because new posts are inserted at index 0.
        recyclerView.scrollToPosition(0);
        if (firstLoad) {
            loadData(1);
            firstLoad = false;
        } else {
            loadData(0);
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        PageInfo pageInfo = PageInfoRegistry.getInstance().getPageInfo(this);
        // A new exposure tracker with this tab's parameters is built and registered for this
        // page's info on each resume.
        ExposureTracker exposureTracker = new ExposureTracker(recyclerView);
        Map<String,Object> extparams = new HashMap<>();
        extparams.put("router","bb/forum/home");
        extparams.put("tab",tabName);
        extparams.put("e_name","育儿_feed曝光");
        exposureTracker.setExtraParams(extparams);
        PageListenerRegistry.getInstance().addListener(pageInfo,exposureTracker);
    }
}
