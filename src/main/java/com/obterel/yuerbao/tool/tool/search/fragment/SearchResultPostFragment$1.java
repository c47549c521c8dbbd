package com.obterel.yuerbao.tool.tool.search.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterel.yuerbao.tool.tool.search.adapter.SearchPostAdapter;
import com.obterel.yuerbao.tool.tool.search.model.SearchPostItem;
import com.obterel.yuerbao.tool.tool.search.model.SearchPostList;
import com.obterel.yuerbao.tool.tool.search.request.SearchPostRequest;
import com.valsaro.android.base.adapter.BaseListAdapter;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.frame.viewstrategy.ListViewStrategy;
import com.valsaro.android.net.NetCallback;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * List strategy for post search: builds paged requests from the fragment's keyword and supplies
 * the adapter, layout and result callback.
 */
public class SearchResultPostFragment$1 extends ListViewStrategy<SearchPostItem, SearchPostList> {

    public static ChangeQuickRedirect changeQuickRedirect;

    final SearchResultPostFragment fragment;

    SearchResultPostFragment$1(SearchResultPostFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected BaseApiRequest<SearchPostList> createRequest(int page) {
        BaseApiRequest request;
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(page)}, this, changeQuickRedirect, false, 4172)) {
            request = (BaseApiRequest) PatchProxy.accessDispatch(new Object[]{new Integer(page)}, this, changeQuickRedirect, false, 4172);
        } else {
            SearchPostRequest searchRequest = new SearchPostRequest();
            request = searchRequest;
            // The keyword is read each time a request is built, so a changed keyword applies to
            // the next page requested.
            searchRequest.setKeyword(fragment.keyword).setPage(page);
        }
        return request;
    }

    @Override
    protected BaseListAdapter<SearchPostItem> createAdapter() {
        // Also stores the adapter on the fragment. fragment.adapter stays null until this runs,
        // and the result callback dereferences it.
        return changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4173) ? (BaseListAdapter<SearchPostItem>) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4173) : (fragment.adapter = new SearchPostAdapter(fragment.getActivity()));
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4174)) {
            return (RecyclerView.LayoutManager) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4174);
        } else {
            LinearLayoutManager lm = new LinearLayoutManager(fragment.getActivity());
            lm.setOrientation(LinearLayoutManager.VERTICAL);
            return lm;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{inflater, container}, this, changeQuickRedirect, false, 4175)) {
            return (View) PatchProxy.accessDispatch(new Object[]{inflater, container}, this, changeQuickRedirect, false, 4175);
        } else {
            // The scroll listener can only be attached after super has built the refreshable list.
            // The loading state is shown at once, before any request returns.
            View root = super.onCreateView(inflater, container);
            getRefreshView().getRefreshableRecyclerView().addOnScrollListener(new SearchResultPostFragment$1$1(this));
            getEmptyView().showLoading();
            return root;
        }
    }

    @Override
    protected NetCallback<SearchPostList> createDataListener() {
        // Each call returns a new callback bound to this strategy and its paging state.
        return changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4176) ? (NetCallback<SearchPostList>) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4176) : new SearchResultPostFragment$1$2(this);
    }
}
