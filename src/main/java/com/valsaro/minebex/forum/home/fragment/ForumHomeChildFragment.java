/*
 * Base tab fragment for the forum home: it builds a paged post list from a RecyclerPageLoader
 * field, loading posts by tabId, with pull-to-refresh switched off. The loading flag keeps
 * loader.refresh, refreshFromTop and onHomeRefresh from starting overlapping requests. First-page
 * outcomes are broadcast as RequestResultEvent on EventBus. SourceEvent join-state changes are
 * handled only while the view exists, since registration spans onActivityCreated to onDestroyView.
 * Subclasses may replace loader in onCreate, after super.onCreate has read the tab arguments.
 */
package com.valsaro.minebex.forum.home.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.minebex.common.analyse.AnalyseAgent;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.analyse.annotations.AnalyseSkip;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.home.ForumHomeView;
import com.valsaro.minebex.forum.home.adapter.PostListAdapter;
import com.valsaro.minebex.forum.home.event.RequestResultEvent;
import com.valsaro.minebex.forum.home.request.HomeTabRequest;
import com.valsaro.minebex.forum.post.event.SourceEvent;
import com.valsaro.minebex.forum.post.model.ForumHomeReqResult;
import com.valsaro.minebex.forum.post.model.ForumPostData;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 论坛的子Fragment基类
 */
@AnalyseSkip
public class ForumHomeChildFragment extends BaseFragment implements ForumHomeView {

    protected String tabId;
    protected String tabName;

    protected PostListAdapter adapter;// 列表适配器
    protected PullToRefreshRecyclerView pullToRefreshView;// 下拉刷新View

    protected RecyclerView recyclerView, tagRecyclerView;
    protected LinearLayout tagContainer;
    /**
     * Starts true and is read only by subclasses, such as the answer tab, which adds its tags
     * once; the yuer_need_request argument is read separately in onActivityCreated.
     */
    protected boolean needRequest = true;
    /**
     * Set by loader.refresh. Cleared when a request finishes, by message 2000 and in onDestroyView. While set,
     * refreshFromTop and onHomeRefresh do nothing.
     */
    protected boolean loading;// 是否正在刷新中
    /**
     * Set in onCreateView and cleared in onDestroyView; onHomeRefresh checks it so no refresh
     * starts without a view.
     */
    protected boolean viewCreated;// Tab是否已被创建了

    /**
     * The three argument keys written here are read back in onCreate and onActivityCreated.
     */
    public static ForumHomeChildFragment newInstance(String tabId, String tabName, boolean needRequest) {
        ForumHomeChildFragment fragment = new ForumHomeChildFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_tab_id", tabId);
        bundle.putString("key_tab_tab_name", tabName);
        bundle.putBoolean("yuer_need_request", needRequest);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Holds the fragment weakly so queued messages do not keep a destroyed fragment alive. Message
     * 2000 clears loading; message 1000 only re-posts itself 10 minutes later, without checking
     * the fragment.
     */
    protected static class FragmentHandler extends Handler {

        WeakReference<ForumHomeChildFragment> fragmentWeakReference;

        FragmentHandler(ForumHomeChildFragment fragment) {
            fragmentWeakReference = new WeakReference<ForumHomeChildFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ForumHomeChildFragment fragment = fragmentWeakReference.get();
            if (msg.what == 1000) {
                sendEmptyMessageDelayed(1000, 1000 * 60 * 10);
            } else if (msg.what == 2000 && fragment != null) {
                fragment.loading = false;
            }
        }
    }

    /**
     * Built together with the instance, before onCreate, so a subclass can replace it in onCreate;
     * onCreateView then uses whichever loader is current.
     */
    public RecyclerPageLoader<ForumHomeReqResult, ForumPostData> loader = new RecyclerPageLoader<ForumHomeReqResult, ForumPostData>() {

        @Override
        public LoadMoreRecyclerAdapter<ForumPostData> createAdapter() {
            adapter = new PostListAdapter(ForumHomeChildFragment.this);
            adapter.setTabName(tabName);
            return adapter;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            return layoutManager;
        }

        @Override
        public PageRequest<ForumHomeReqResult> createRequest() {
            return new HomeTabRequest(tabId);
        }

        @Override
        public View createHeaderView(LayoutInflater inflater, ViewGroup container) {
            View headerView = inflater.inflate(R.layout.layout_forum_home_child_common_head, container, false);
            headerView.setMinimumHeight(1);
            // Only the shared tag views are looked up here; this base class never fills them.
            tagContainer = (LinearLayout) headerView.findViewById(R.id.ll_tag_container);
            tagRecyclerView = (RecyclerView) headerView.findViewById(R.id.rv_tag);
            return headerView;
        }

        @Override
        public ResultCallback<ForumHomeReqResult> createCallback() {
            return new ResultCallback<ForumHomeReqResult>() {
                @Override
                public void onSuccess(ForumHomeReqResult result) {
                    // Clears loading on either outcome so the next refresh can start.
                    loading = false;
                    if (getRequestedPage() == 1) {
                        EventBus.getDefault().post(new RequestResultEvent(result.isSuccess()));
                    }
                }

                @Override
                public void onError(Exception e) {
                    loading = false;
                    if (getRequestedPage() == 1) {
                        EventBus.getDefault().post(new RequestResultEvent(false));
                    }
                }

                @Override
                public void onFinish() {
                }
            };
        }

        @Override
        protected void onPageChanged(int currentPage) {
            super.onPageChanged(currentPage);
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("router", "bb/forum/home");
            eventParams.put("tab", tabName);
            // num is the zero-based page index; requesting page 2 reports 1.
            eventParams.put("num", getRequestedPage() - 1);
            AnalyseAgent.peekInstance().trackEvent("vslide_show", eventParams);
        }

        @Override
        public void refresh() {
            // Skips the call entirely while a request is in flight, so repeated triggers cannot
            // stack duplicate loads.
            if (!loading) {
                loading = true;
                super.refresh();
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments were set, as both newInstance methods do.
        tabId = getArguments().getString("key_tab_id");
        tabName = getArguments().getString("key_tab_tab_name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = loader.createFragmentView(this, inflater, container);
        pullToRefreshView = loader.getPullToRefreshView();
        // recyclerView comes from the loader's pull-to-refresh view, so it exists only after
        // createFragmentView.
        recyclerView = pullToRefreshView.getRefreshableView();
        recyclerView.setNestedScrollingEnabled(false);
        viewCreated = true;
        loader.setPullToRefreshEnabled(false);// 不可下拉刷新
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads on the first view only when the argument allows it (a missing flag counts as
        // true), then forces the flag to true so a recreated view always loads. For example,
        // newInstance with false skips the first load, but after onDestroyView a new view
        // refreshes.
        if (getArguments().getBoolean("yuer_need_request", true)) {
            loader.refresh();
        }
        getArguments().putBoolean("yuer_need_request", true);
        // Registered per view and unregistered in onDestroyView, so events are handled only while
        // the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A request cut off by the view going away would otherwise leave loading true and block
        // the next view's first refresh.
        loading = false;
        viewCreated = false;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SourceEvent event) {
        if (event != null) {
            // Type 1 passes join state 1 and type 2 passes 0 for the group named in the event
            // content; other types are ignored.
            switch (event.getSourceType()) {
                case 1:
                    adapter.updateGroupJoinState(event.getContent(), 1);
                    break;

                case 2:
                    adapter.updateGroupJoinState(event.getContent(), 0);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onHomeRefresh() {
        // Refreshes from the top only when no request is running and the view exists.
        if (!loading && viewCreated) {
            refreshFromTop();
        }
    }

    @Override
    public void onTabShown() {
        // Loads only when the list is still empty, so returning to a filled tab keeps its posts.
        if (adapter.isEmpty()) {
            onHomeRefresh();
        }
    }

    protected boolean refreshFromTop() {
        // Returns false while a load is running or before the views are built; overriding classes
        // such as the answer tab use this to skip their own follow-up.
        if (loading || pullToRefreshView == null || recyclerView == null) {
            return false;
        }

        // Scrolls to the first item before reloading so the new first page is in view, then
        // records a pulldown event.
        recyclerView.scrollToPosition(0);
        loader.refresh();

        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("router", "bb/forum/home");
        eventParams.put("tab", tabName);
        AnalyseAgent.peekInstance().trackEvent("pulldown", eventParams);
        return true;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
