/*
 * Shows one tab's paged search results on top of RecyclerPageLoader, which asks this class for its
 * adapter, layout manager, request, callback and empty-state settings. Each request carries the
 * tab's API method, the current keyword and, when given, an api_v parameter. Only a page created
 * with need_request loads on creation. Other pages get their keyword and first load from
 * SearchResultFragment through onKeywordChanged or refreshWithKeyword. Exposure analytics go
 * through an ExposureTracker tied to the view's lifetime, and a FollowEvent updates the follow
 * states of listed users.
 */
package com.obterel.yuerbao.tool.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.obterel.yuerbao.analy.ExposureTracker;
import com.obterel.yuerbao.follow.FollowEvent;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.search.SearchTabs;
import com.obterel.yuerbao.tool.search.adapter.SearchResultAdapter;
import com.obterel.yuerbao.tool.search.model.SearchResult;
import com.obterel.yuerbao.tool.search.model.SearchResultItem;
import com.obterel.yuerbao.tool.search.request.SearchRequest;
import com.valsaro.android.analyse.PageInfo;
import com.valsaro.android.analyse.PageInfoRegistry;
import com.valsaro.android.analyse.PageListenerRegistry;
import com.valsaro.android.analyse.annotations.AnalyseSkip;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * tabs对应的搜索结果fragment，每个tab对应一个
 */
@AnalyseSkip
public class SearchResultListFragment extends BaseFragment implements SearchResultFragment.KeywordChangeListener, SearchResultFragment.PageSelectListener {
    /**
     * Null until need_request sets it from the arguments or the parent pushes a keyword;
     * createRequest reads it on every load.
     */
    private String keyword;
    private String apiMethod;
    private String apiVersion;
    private String tab;
    private InputMethodManager inputMethodManager;
    private SearchResultAdapter adapter;

    //埋点
    private ExposureTracker tracker;
    /**
     * The first page's total from the server, kept so onResume can put tab_num back into the
     * tracker params.
     */
    private String totalCount;

    /**
     * A field initializer, so the loader exists before onCreateView uses it.
     */
    private RecyclerPageLoader<SearchResult, SearchResultItem> dataLoader = new RecyclerPageLoader<SearchResult, SearchResultItem>() {
        @Override
        public LoadMoreRecyclerAdapter<SearchResultItem> createAdapter() {
            // Also stored in the field, which the callback and the FollowEvent handler use.
            adapter = new SearchResultAdapter(getActivity());
            return adapter;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            return layoutManager;
        }

        @Override
        public PageRequest<SearchResult> createRequest() {
            SearchRequest request = new SearchRequest();
            request.setMethod(apiMethod);
            request.setKeyword(keyword);

            // Skipped for an empty version, which the all tab uses.
            if (!TextUtils.isEmpty(apiVersion)) {
                request.addParam("api_v", apiVersion);
            }

            return request;
        }

        @Override
        public ResultCallback<SearchResult> createCallback() {
            return new ResultCallback<SearchResult>() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(SearchResult result) {
                    final FragmentActivity activity = getActivity();
                    // A response that arrives after the activity is gone is dropped.
                    if (AndroidUtils.isActivityDestroyed(activity)) {
                        return;
                    }

                    // Recorded only for the first page, only while a tracker exists, and only when
                    // the server sent a count.
                    if (!TextUtils.isEmpty(result.totalCount) && tracker != null && getRequestedPage() == 1) {
                        totalCount = result.totalCount;
                        Map<String, Object> tab_num = new HashMap<>();
                        tab_num.put("tab_num", result.totalCount);
                        tracker.addExtraParams(tab_num);
                    }

                    // Replaced on every successful page.
                    adapter.neZha = result.getNeZha();
                    // A first page that reports no more results ends paging: the adapter is marked
                    // loaded, given a null request and has load-more turned off.
                    if (result.isSuccess() && !result.mHasMore && getRequestedPage() == 1) {
                        adapter.onLoadSuccess();
                        adapter.addRequest(null);
                        adapter.setLoadMoreEnabled(false);
                    }

                    // A host activity that implements ResultLoadedListener hears when a first page
                    // has arrived.
                    if (getRequestedPage() == 1 && activity instanceof ResultLoadedListener) {
                        //第一页数据加载完成
                        ((ResultLoadedListener) activity).onResultLoaded();
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            };
        }

        @Override
        protected Map<String, Object> getEmptyConfig() {
            // The image and text the loader shows when a search returns nothing.
            Map<String, Object> config = new HashMap<>();
            config.put("imageResource", R.drawable.img_common);
            config.put("text", getString(R.string.search_empty));
            return config;
        }
    };

    /**
     * needLoad is stored as need_request and decides whether onActivityCreated loads straight
     * away.
     */
    public static SearchResultListFragment newInstance(String keyword, String apiMethod, String apiVersion, boolean needLoad, String tab) {
        SearchResultListFragment fragment = new SearchResultListFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("api_method", apiMethod);
        args.putString("api_v", apiVersion);
        args.putBoolean("need_request", needLoad);
        args.putString("tab", tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = dataLoader.createFragmentView(this, inflater, container);
        RecyclerView recyclerView = dataLoader.getRecyclerView();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Same keyboard rule as the hot-word list: a scroll step above
                // SearchTabs.horizontalPadding pixels hides the keyboard if some view has focus.
                if (dy > SearchTabs.horizontalPadding) {
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        });

        // Subscribed for FollowEvent until onDestroyView.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here, after onCreateView, and the first load below needs apiMethod
        // set before it builds a request.
        Bundle args = getArguments();
        apiMethod = args.getString("api_method");
        apiVersion = args.getString("api_v");
        tab = args.getString("tab");

        // Only the need_request page takes the argument keyword and loads; other pages wait for
        // the parent.
        if (args.getBoolean("need_request", false)) {
            keyword = args.getString("keyword");
            dataLoader.refresh();
        }

        // Needed by the scroll listener added in onCreateView, which only fires once the user
        // scrolls.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FollowEvent event) {
        // Each loaded item whose user uid is in followedUids takes the event's followType, and
        // then the whole list is redrawn.
        List<Integer> followUids = event.followedUids;
        for (SearchResultItem resultItem : adapter.getItems()) {
            if (followUids.contains(resultItem.getUser().uid)) {
                resultItem.getUser().followState = event.followType;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onKeywordChanged(String keyword) {
        // Reloads even when the keyword is unchanged.
        this.keyword = keyword;
        dataLoader.refresh();
    }

    @Override
    public void refreshWithKeyword(String keyword) {
        // Reloads only for a new keyword. Example: a page already showing results for the current
        // search is reselected with the same keyword, so no request is sent.
        if (!keyword.equals(this.keyword)) {
            this.keyword = keyword;
            dataLoader.refresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Cleared so the next onResume builds a new tracker for the new RecyclerView and registers
        // it again.
        tracker = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        PageInfo pageInfo = PageInfoRegistry.getInstance().getPageInfo(this);
        // A tracker is made and registered for this page once per view; later resumes update its params.
        boolean newTracker = tracker == null;
        if (newTracker) {
            tracker = new ExposureTracker(dataLoader.getRecyclerView());
        }

        Map<String, Object> tabMap = new HashMap<>();
        // The event name embeds the tab's display label.
        tabMap.put("e_name", String.format("搜索结果%s页曝光", SearchTabs.getTabLabel(tab)));
        // Pages that have not loaded yet still report the argument keyword.
        tabMap.put("keyword", !TextUtils.isEmpty(keyword) ? keyword : getArguments().getString("keyword"));
        if (!TextUtils.isEmpty(totalCount)) {
            tabMap.put("tab_num", totalCount);
        }

        // Passes the full parameter map on every resume; tab_num comes from the cached totalCount,
        // so it is kept.
        tracker.setExtraParams(tabMap);
        if (newTracker) {
            PageListenerRegistry.getInstance().addListener(pageInfo, tracker);
        }
    }

    /**
     * Implemented by the host activity to hear that a first page of results has arrived.
     */
    public interface ResultLoadedListener {
        void onResultLoaded();
    }
}
