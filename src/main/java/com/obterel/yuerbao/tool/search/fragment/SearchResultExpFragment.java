/*
 * Shows experience search results as a paged list, with a header that switches between the two
 * stages yunqi and yuer. The ListLoader field supplies the adapter, layout manager, request,
 * header, result listener and empty-view settings. Each request reads the shared keyword and stage
 * fields. Keywords arrive through the two SearchResultFragment listener callbacks, and each
 * successful response overwrites the local stage and decides which header labels show. Scrolling
 * down past a threshold hides the keyboard.
 */
package com.obterel.yuerbao.tool.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.obterel.yuerbao.tool.R.DrawableRes;
import com.obterel.yuerbao.tool.R.IdRes;
import com.obterel.yuerbao.tool.R.LayoutRes;
import com.obterel.yuerbao.tool.R.StringRes;
import com.obterel.yuerbao.tool.search.SearchConfig;
import com.obterel.yuerbao.tool.search.adapter.SearchExpAdapter;
import com.obterel.yuerbao.tool.search.model.SearchExpItem;
import com.obterel.yuerbao.tool.search.model.SearchExpList;
import com.obterel.yuerbao.tool.search.request.SearchExpRequest;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.loader.ListLoader;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.net.RequestListener;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 搜索结果经验页
 */
public class SearchResultExpFragment extends BaseFragment implements SearchResultFragment.KeywordListener, SearchResultFragment.KeywordChangeListener{

    public static ChangeQuickRedirect quickRedirect;
    /**
     * Search text sent with every request; it stays null until the wiki source or a keyword
     * callback sets it.
     */
    private String keyword;
    /**
     * Stage sent with each request; it starts null, then follows the stage of the last response or
     * the header toggle.
     */
    private String stage;
    private TextView titleView;
    private TextView switchTitleView;
    private View stageSwitchView;
    /**
     * Kept so the success listener can pass the keyword to the adapter; it is assigned when the
     * loader calls createAdapter.
     */
    private SearchExpAdapter expAdapter;
    /**
     * Assigned in onActivityCreated and read by the scroll listener added in onCreateView.
     */
    private InputMethodManager inputMethodManager;

    /**
     * The loader calls these methods to build its adapter, layout manager, header, listener and
     * requests. createRequest reads keyword and stage when it is called, so both must be set
     * before refresh is triggered.
     */
    private ListLoader<SearchExpList, SearchExpItem> listLoader = new ListLoader<SearchExpList, SearchExpItem>() {
        @Override
        public BaseRecyclerAdapter<SearchExpItem> createAdapter() {
            if (PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 7823, new Class[0], BaseRecyclerAdapter.class)) {
                return (BaseRecyclerAdapter) PatchProxy.accessDispatch(new Object[0], this, quickRedirect, false, 7823, new Class[0], BaseRecyclerAdapter.class);
            }
            expAdapter = new SearchExpAdapter(getActivity());
            return expAdapter;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            if (PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 7824, new Class[0], RecyclerView.LayoutManager.class)) {
                return (RecyclerView.LayoutManager) PatchProxy.accessDispatch(new Object[0], this, quickRedirect, false, 7824, new Class[0], RecyclerView.LayoutManager.class);
            }
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            return linearLayoutManager;
        }

        @Override
        public PageRequest<SearchExpList> createRequest() {
            if (PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 7825, new Class[0], PageRequest.class)) {
                return (PageRequest) PatchProxy.accessDispatch(new Object[0], this, quickRedirect, false, 7825, new Class[0], PageRequest.class);
            }
            SearchExpRequest request = new SearchExpRequest();
            // Reads the fields at call time: the first request passes a null stage, and
            // onExpListLoaded later takes the stage from the response.
            request.setKeyword(keyword).setStage(stage);
            return request;
        }

        @Override
        public View createHeaderView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
            if (PatchProxy.isSupport(new Object[]{layoutInflater, viewGroup}, this, quickRedirect, false, 7826, new Class[]{LayoutInflater.class, ViewGroup.class}, View.class)) {
                return (View) PatchProxy.accessDispatch(new Object[]{layoutInflater, viewGroup}, this, quickRedirect, false, 7826, new Class[]{LayoutInflater.class, ViewGroup.class}, View.class);
            }
            // Kept in fields because onExpListLoaded shows, hides and relabels this header after
            // each load.
            stageSwitchView = layoutInflater.inflate(LayoutRes.tool_search_result_switch_item, viewGroup, false);
            titleView = (TextView) stageSwitchView.findViewById(IdRes.tv_title);
            switchTitleView = (TextView) stageSwitchView.findViewById(IdRes.tv_switch_title);
            switchTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PatchProxy.isSupport(new Object[]{v}, this, quickRedirect, false, 7821, new Class[]{View.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{v}, this, quickRedirect, false, 7821, new Class[]{View.class}, Void.TYPE);
                        return;
                    }
                    // Toggles between the two stages; any other value, including null, becomes
                    // yunqi.
                    if ("yunqi".equals(stage)) {
                        stage = "yuer";
                    } else {
                        stage = "yunqi";
                    }
                    // Refreshes after changing stage so the new request carries it; the header
                    // labels change only when the response arrives.
                    listLoader.refresh();
                    Map eventMap = new HashMap<>();
                    eventMap.put("router", "bb/forum/search");
                    analyse("搜索结果页_阶段切换_点击", eventMap);
                }
            });
            return stageSwitchView;
        }

        @Override
        public RequestListener<SearchExpList> createRequestListener() {
            if (PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 7827, new Class[0], RequestListener.class)) {
                return (RequestListener) PatchProxy.accessDispatch(new Object[0], this, quickRedirect, false, 7827, new Class[0], RequestListener.class);
            }
            return new RequestListener<SearchExpList>() {
                @Override
                public void onRequestSuccess(SearchExpList searchExpList) {
                    // Only success updates the header and the stage; the failure and completion
                    // callbacks change nothing here.
                    onExpListLoaded(searchExpList);
                }

                @Override
                public void onRequestFailed(Exception e) {

                }

                @Override
                public void onRequestComplete() {

                }

                public void onExpListLoaded(SearchExpList searchExpList) {
                    if (PatchProxy.isSupport(new Object[]{searchExpList}, this, quickRedirect, false, 7822, new Class[]{SearchExpList.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{searchExpList}, this, quickRedirect, false, 7822, new Class[]{SearchExpList.class}, Void.TYPE);
                        return;
                    }
                    // Keeps the adapter's keyword in step with the field on every load.
                    expAdapter.setKeyword(keyword);
                    // The header title names the returned stage and the switch label names the
                    // other one, e.g. a yunqi response shows the pregnancy title and offers the
                    // parenting label to switch to.
                    if ("yunqi".equals(searchExpList.mStage)) {
                        stageSwitchView.setVisibility(View.VISIBLE);
                        titleView.setText("孕期经验");
                        switchTitleView.setText("育儿经验");
                    } else if ("yuer".equals(searchExpList.mStage)) {
                        stageSwitchView.setVisibility(View.VISIBLE);
                        titleView.setText("育儿经验");
                        switchTitleView.setText("孕期经验");
                    } else {
                        // Any other stage, null included, hides the header, so no switch is
                        // offered.
                        stageSwitchView.setVisibility(View.GONE);
                    }
                    // The response decides the stage: the next refresh, including one for a new
                    // keyword, asks for this stage, and a null mStage makes the next toggle pick
                    // yunqi.
                    stage = searchExpList.mStage;
                }
            };
        }

        @Override
        public Map<String, Object> createEmptyViewParams() {
            if (PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 7828, new Class[0], Map.class)) {
                return (Map) PatchProxy.accessDispatch(new Object[0], this, quickRedirect, false, 7828, new Class[0], Map.class);
            }
            Map<String, Object> map = new HashMap<>();
            // Image and message for the empty state, keyed by name for the loader.
            map.put("imageResource", DrawableRes.img_common);
            map.put("text", getString(StringRes.search_empty));
            return map;
        }
    };

    /**
     * Both values go into the arguments bundle, so they survive fragment re-creation;
     * onActivityCreated reads them back.
     */
    public static SearchResultExpFragment newInstance(String fromSource, String keyword) {
        if (PatchProxy.isSupport(new Object[]{fromSource, keyword}, null, quickRedirect, true, 7830, new Class[]{String.class, String.class}, SearchResultExpFragment.class)) {
            return (SearchResultExpFragment) PatchProxy.accessDispatch(new Object[]{fromSource, keyword}, null, quickRedirect, true, 7830, new Class[]{String.class, String.class}, SearchResultExpFragment.class);
        }
        SearchResultExpFragment fragment = new SearchResultExpFragment();
        Bundle bundle = new Bundle();
        bundle.putString("from_source", fromSource);
        bundle.putString("keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        if (PatchProxy.isSupport(new Object[]{inflater, viewGroup, savedInstanceState}, this, quickRedirect, false, 7831, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class)) {
            return (View) PatchProxy.accessDispatch(new Object[]{inflater, viewGroup, savedInstanceState}, this, quickRedirect, false, 7831, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class);
        }
        // The loader must build its view before getRecyclerView is called, so these two steps
        // cannot be swapped.
        View view = listLoader.createView(this, inflater, viewGroup);
        //需要添加滚动隐藏键盘
        listLoader.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (PatchProxy.isSupport(new Object[]{recyclerView, new Integer(dx), new Integer(dy)}, this, quickRedirect, false, 7829, new Class[]{RecyclerView.class, Integer.TYPE, Integer.TYPE}, Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[]{recyclerView, new Integer(dx), new Integer(dy)}, this, quickRedirect, false, 7829, new Class[]{RecyclerView.class, Integer.TYPE, Integer.TYPE}, Void.TYPE);
                } else if (dy > SearchConfig.SCROLL_THRESHOLD) {
                    View v = getActivity().getCurrentFocus();
                    // With nothing focused there is no window token to use, so the keyboard is
                    // left alone.
                    if (v != null) {
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (PatchProxy.isSupport(new Object[]{savedInstanceState}, this, quickRedirect, false, 7832, new Class[]{Bundle.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{savedInstanceState}, this, quickRedirect, false, 7832, new Class[]{Bundle.class}, Void.TYPE);
            return;
        }
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        String fromSource = bundle.getString("from_source");
        // Only the wiki source loads at once, using the keyword from the arguments; for other
        // sources the list stays empty until a keyword callback arrives.
        if ("wiki".equals(fromSource)) {
            keyword = bundle.getString("keyword");
            listLoader.refresh();
        }
        // Set here rather than in onCreateView, although the scroll listener added there is the
        // one that reads it.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onKeywordChanged(String keyword) {
        if (PatchProxy.isSupport(new Object[]{keyword}, this, quickRedirect, false, 7833, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{keyword}, this, quickRedirect, false, 7833, new Class[]{String.class}, Void.TYPE);
            return;
        }
        // Always reloads, even when the keyword is unchanged; the stage from the last response is
        // kept.
        this.keyword = keyword;
        listLoader.refresh();
    }

    @Override
    public void onKeywordUpdated(String keyword) {
        if (PatchProxy.isSupport(new Object[]{keyword}, this, quickRedirect, false, 7834, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{keyword}, this, quickRedirect, false, 7834, new Class[]{String.class}, Void.TYPE);
            return;
        }
        // Reloads only when the keyword differs, e.g. "milk" after "milk" does nothing. The
        // argument must not be null, because equals is called on it.
        if (!keyword.equals(this.keyword)) {
            this.keyword = keyword;
            listLoader.refresh();
        }
    }
}
