/*
 * Shows recent-search history and hot keywords in one RecyclerView driven by SearchKeywordAdapter.
 * History is read from SearchHistory when the view is built, and again whenever the fragment is
 * shown after being hidden. Hot words arrive later in a SearchConfigEvent delivered on the main
 * thread. The fragment is subscribed to EventBus between onViewCreated and onDestroyView. A scroll
 * step larger than SearchTabs.horizontalPadding pixels hides the soft keyboard.
 */
package com.obterel.yuerbao.tool.search.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.search.SearchTabs;
import com.obterel.yuerbao.tool.search.adapter.SearchKeywordAdapter;
import com.obterel.yuerbao.tool.search.event.SearchConfigEvent;
import com.obterel.yuerbao.tool.utils.SearchHistory;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.utils.ScreenUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 热词fragment
 */
@AnalysePage(pageName = "搜索页")
public class SearchHotWordFragment extends BaseFragment {
    private SearchKeywordAdapter adapter;
    private InputMethodManager inputMethodManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.tool_fragment_search_hot_key, null);
        setupRecyclerView(recyclerView);
        // Must follow setupRecyclerView, because refreshKeywords does nothing while the adapter is
        // null.
        refreshKeywords();
        // Set after the scroll listener is attached, but that listener only runs once the user
        // scrolls.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribing here, paired with the unregister in onDestroyView, keeps the adapter
        // non-null whenever onEventMainThread can run.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    //监听fragment的Hidden方法
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Show and hide transactions do not recreate the view, so history written while hidden is
        // picked up here.
        if (!hidden) {
            //显示的时候刷新关键词
            refreshKeywords();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SearchConfigEvent event) {
        adapter.setHotWords(event.config.mHotKeywords);
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                // Adds 9dp below the hot keyword row only; other rows get no offset.
                if (adapter.isHotItem(itemPosition)) {
                    outRect.set(0, 0, 0, ScreenUtils.dpToPx(9));
                }
            }
        });
        adapter = new SearchKeywordAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy is the pixel change of this scroll step; only steps above the threshold close
                // the keyboard, and only when some view in the activity has focus.
                if (dy > SearchTabs.horizontalPadding) {
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        });
    }

    private void refreshKeywords() {
        List<String> historyKeywords = SearchHistory.getInstance(getActivity()).getHistory();
        // Guards against calls such as onHiddenChanged arriving before onCreateView has built the
        // adapter.
        if (adapter != null) {
            adapter.setHistoryWords(historyKeywords);
        }
    }
}
