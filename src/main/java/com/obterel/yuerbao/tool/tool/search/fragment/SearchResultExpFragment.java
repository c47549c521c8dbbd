/*
 * Lists experience search results for a keyword, split into two stages, through a ListViewStrategy
 * that builds paged SearchExpRequest objects from the keyword and stage fields. The keyword comes
 * from the arguments when from_source is "wiki", or later from setKeyword and onKeywordChanged,
 * and each of these restarts loading with retryLoad. Every usable response sets the texts and
 * visibility of the switch view and overwrites stage with the stage the server reports. Tapping
 * the switch title flips stage and refreshes, so the next request asks for the other stage.
 * Scrolling down faster than SearchConfig.scrollThreshold hides the soft keyboard.
 */
package com.obterel.yuerbao.tool.tool.search.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.tool.search.SearchConfig;
import com.obterel.yuerbao.tool.tool.search.adapter.SearchExpAdapter;
import com.obterel.yuerbao.tool.tool.search.model.SearchExpItem;
import com.obterel.yuerbao.tool.tool.search.model.SearchExpList;
import com.obterel.yuerbao.tool.tool.search.request.SearchExpRequest;
import com.valsaro.android.base.adapter.BaseListAdapter;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.frame.FrameFragment;
import com.valsaro.android.frame.model.ListWrapper;
import com.valsaro.android.frame.viewstrategy.ListViewStrategy;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.valsaro.android.net.NetCallback;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultExpFragment extends FrameFragment implements SearchResultFragment.KeywordSetter, SearchResultFragment.KeywordChangeListener {
    /**
     * Patch hook checked at the top of each method. When PatchProxy supports the given index, the
     * patch runs instead of the body below.
     */
    public static ChangeQuickRedirect changeRedirect;
    String keyword;
    /**
     * Starts out null, so requests built before any response or switch tap carry a null stage.
     * After a response it holds whatever stage the server last returned.
     */
    String stage; // 记录当前选择的是哪个阶段

    /**
     * switchView, titleView and switchTitleView are created in createSwitchView and updated by the
     * response handler on each response.
     */
    View switchView;
    TextView titleView;

    TextView switchTitleView;

    /**
     * Assigned in createAdapter and kept here so the response handler can pass the keyword to it.
     */
    SearchExpAdapter expAdapter;

    InputMethodManager inputMethodManager;

    /**
     * Both values are stored as fragment arguments. onActivityCreated reads from_source to decide
     * whether to load at once.
     */
    public static SearchResultExpFragment newInstance(String from_source, String keyword) {
        if (changeRedirect != null && PatchProxy.isSupport(new Object[]{from_source, keyword}, null, changeRedirect, true, 4138)) {
            return (SearchResultExpFragment) PatchProxy.accessDispatch(new Object[]{from_source, keyword}, null, changeRedirect, true, 4138);
        }
        SearchResultExpFragment searchResultExpFragment = new SearchResultExpFragment();
        Bundle bundle = new Bundle();
        bundle.putString("from_source", from_source);
        bundle.putString("keyword", keyword);
        searchResultExpFragment.setArguments(bundle);
        return searchResultExpFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (changeRedirect != null && PatchProxy.isSupport(new Object[]{savedInstanceState}, this, changeRedirect, false, 4139)) {
            PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, changeRedirect, false, 4139);
            return;
        }
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        String fromSource = args.getString("from_source");
        // Only "wiki" loads here, using the keyword from the arguments. For any other source,
        // keyword stays null until setKeyword or onKeywordChanged supplies one.
        if ("wiki".equals(fromSource)) {
            keyword = args.getString("keyword");
            retryLoad();
        }
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

    }


    @Override
    protected ViewStrategy createViewStrategy() {
        if (changeRedirect != null && PatchProxy.isSupport(new Object[0], this, changeRedirect, false, 4140)) {
            return (ViewStrategy) PatchProxy.accessDispatch(new Object[0], this, changeRedirect, false, 4140);
        }
        return new ListViewStrategy<SearchExpItem, SearchExpList>() {
            @Override
            protected BaseApiRequest<SearchExpList> createRequest(int page) {
                if (changeRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(page)}, this, changeRedirect, false, 4132)) {
                    return (BaseApiRequest<SearchExpList>) PatchProxy.accessDispatch(new Object[]{new Integer(page)}, this, changeRedirect, false, 4132);
                }
                SearchExpRequest request = new SearchExpRequest();
                // Each page request reads the current keyword and stage, so a change to either
                // affects every request built after it.
                request.setKeyword(keyword).setStage(stage).setPage(page);
                return request;
            }

            @Override
            protected BaseListAdapter<SearchExpItem> createAdapter() {
                if (changeRedirect != null && PatchProxy.isSupport(new Object[0], this, changeRedirect, false, 4133)) {
                    return (BaseListAdapter<SearchExpItem>) PatchProxy.accessDispatch(new Object[0], this, changeRedirect, false, 4133);
                }
                expAdapter = new SearchExpAdapter(getActivity());
                return expAdapter;
            }

            @Override
            protected RecyclerView.LayoutManager createLayoutManager() {
                if (changeRedirect != null && PatchProxy.isSupport(new Object[0], this, changeRedirect, false, 4134)) {
                    return (RecyclerView.LayoutManager) PatchProxy.accessDispatch(new Object[0], this, changeRedirect, false, 4134);
                }
                final LinearLayoutManager lm = new LinearLayoutManager(getActivity());
                lm.setOrientation(LinearLayoutManager.VERTICAL);
                return lm;
            }


            @Override
            public View createHeaderView(LayoutInflater inflater, ViewGroup container) {
                if (changeRedirect != null && PatchProxy.isSupport(new Object[]{inflater, container}, this, changeRedirect, false, 4135)) {
                    return (View) PatchProxy.accessDispatch(new Object[]{inflater, container}, this, changeRedirect, false, 4135);
                }
                // The keyboard-hiding listener is attached to the refreshable RecyclerView, and
                // only then is the first load started. The header view itself comes unchanged from
                // the parent implementation.
                final View contentView = super.createHeaderView(inflater, container);
                //滚动的时候让键盘消失
                getRefreshLayout().getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (changeRedirect != null && PatchProxy.isSupport(new Object[]{recyclerView, new Integer(dx), new Integer(dy)}, this, changeRedirect, false, 4129)) {
                            PatchProxy.accessDispatchVoid(new Object[]{recyclerView, new Integer(dx), new Integer(dy)}, this, changeRedirect, false, 4129);
                            return;
                        }
                        // Only downward scrolls larger than scrollThreshold in one callback hide
                        // the keyboard. Negative dy from upward scrolls never does.
                        if (dy > SearchConfig.scrollThreshold) {
                            View focus = getActivity().getCurrentFocus();
                            if (focus != null) {
                                inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                            }
                        }
                    }
                });
                getRequestLoader().load();
                return contentView;
            }

            @Override
            public View createSwitchView(LayoutInflater inflater, ViewGroup container) {
                if (changeRedirect != null && PatchProxy.isSupport(new Object[]{inflater, container}, this, changeRedirect, false, 4136)) {
                    return (View) PatchProxy.accessDispatch(new Object[]{inflater, container}, this, changeRedirect, false, 4136);
                }
                switchView = inflater.inflate(ToolResources.Layout.tool_search_result_switch_item, container, false);
                titleView = (TextView) switchView.findViewById(ToolResources.Id.tv_title);
                switchTitleView = (TextView) switchView.findViewById(ToolResources.Id.tv_switch_title);
                switchTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (changeRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, changeRedirect, false, 4130)) {
                            PatchProxy.accessDispatchVoid(new Object[]{v}, this, changeRedirect, false, 4130);
                            return;
                        }
                        // Any stage other than "yunqi" flips to "yunqi", including null. So null
                        // becomes "yunqi", and "yunqi" becomes "yuer". refresh then reloads with
                        // the new stage, and the next response overwrites it again.
                        if ("yunqi".equals(stage)) {
                            stage = "yuer";
                        } else {
                            stage = "yunqi";
                        }
                        refresh();
                        Map<String, String> params = new HashMap<String, String>();
                        // The tap is tracked together with a fixed router parameter.
                        params.put("router", "bb/forum/search");
                        SearchResultExpFragment.this.trackEvent("搜索结果页_阶段切换_点击", params);
                    }
                });
                return switchView;
            }

            @Override
            protected NetCallback<SearchExpList> createResponseHandler() {
                if (changeRedirect != null && PatchProxy.isSupport(new Object[0], this, changeRedirect, false, 4137)) {
                    return (NetCallback<SearchExpList>) PatchProxy.accessDispatch(new Object[0], this, changeRedirect, false, 4137);
                }
                return new NetCallback<SearchExpList>() {
                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public void onRequestSuccess(SearchExpList response) {
                        if (changeRedirect != null && PatchProxy.isSupport(new Object[]{response}, this, changeRedirect, false, 4131)) {
                            PatchProxy.accessDispatchVoid(new Object[]{response}, this, changeRedirect, false, 4131);
                            return;
                        }
                        List<SearchExpItem> list;
                        // The response is accepted either as a List itself or as a ListWrapper.
                        // Any other type returns before the keyword, switch view, stage or list
                        // are touched.
                        if (response instanceof List) {
                            list = (List<SearchExpItem>) response;
                        } else if (response instanceof ListWrapper) {
                            list = response.getList();
                        } else {
                            // 服务器返回类型错误
                            return;
                        }
                        // Passes the keyword currently held by the fragment to the adapter before
                        // the new items are added.
                        expAdapter.setKeyword(keyword);

                        // 更新切换按钮右侧文案，点击可切换到对应阶段的内容里面来
                        if ("yunqi".equals(response.mStage)) { //当前是孕期
                            switchView.setVisibility(View.VISIBLE);
                            titleView.setText("孕期经验");
                            switchTitleView.setText("育儿经验");
                        } else if ("yuer".equals(response.mStage)) {
                            switchView.setVisibility(View.VISIBLE);
                            titleView.setText("育儿经验");
                            switchTitleView.setText("孕期经验");
                        } else {
                            switchView.setVisibility(View.GONE);
                        }
                        // Storing the server's stage means later pages and the next tap follow the
                        // stage the server chose, not the one that was requested.
                        stage = response.mStage;

                        // On the first page the old items are cleared before new ones are added,
                        // so a refresh or retry replaces the list instead of appending to it.
                        if (page == 1) {
                            listAdapter.clear();
                        }
                        // A null or empty list stops paging by clearing hasMore. Otherwise page
                        // advances by one, for example from 1 to 2, the items are appended and
                        // onPageLoaded receives the response.
                        if (list == null || list.isEmpty()) {
                            hasMore = false;
                        } else {
                            page += 1;
                            listAdapter.addItems(list);
                            onPageLoaded(response);
                        }
                    }

                    @Override
                    public void onRequestFailed(Exception e) {
                    }
                };
            }
        };
    }

    @Override
    public Map<String, Object> getEmptyViewData() {
        if (changeRedirect != null && PatchProxy.isSupport(new Object[0], this, changeRedirect, false, 4141)) {
            return (Map<String, Object>) PatchProxy.accessDispatch(new Object[0], this, changeRedirect, false, 4141);
        }
        // Supplies the empty-state image and text as a map under the keys "imageResource" and
        // "text".
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("imageResource", ToolResources.Drawable.img_message_empty);
        map.put("text", getString(ToolResources.Strings.search_empty));
        return map;
    }

    @Override
    public void setKeyword(String keyword) {
        if (changeRedirect != null && PatchProxy.isSupport(new Object[]{keyword}, this, changeRedirect, false, 4142)) {
            PatchProxy.accessDispatchVoid(new Object[]{keyword}, this, changeRedirect, false, 4142);
            return;
        }
        // Always reloads, even when the keyword is the same as before, unlike onKeywordChanged.
        this.keyword = keyword;
        retryLoad();
    }

    @Override
    public void onKeywordChanged(String keyword) {
        if (changeRedirect != null && PatchProxy.isSupport(new Object[]{keyword}, this, changeRedirect, false, 4143)) {
            PatchProxy.accessDispatchVoid(new Object[]{keyword}, this, changeRedirect, false, 4143);
            return;
        }
        // Reloads only when the keyword differs from the current one. While the current keyword is
        // still null, for example for a non-wiki source, any keyword triggers a load.
        if (!keyword.equals(this.keyword)) {
            this.keyword = keyword;
            retryLoad();
        }
    }


}
