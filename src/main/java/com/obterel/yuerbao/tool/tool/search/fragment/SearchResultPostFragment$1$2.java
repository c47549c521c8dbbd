package com.obterel.yuerbao.tool.tool.search.fragment;

import com.obterel.yuerbao.tool.tool.search.model.SearchPostItem;
import com.obterel.yuerbao.tool.tool.search.model.SearchPostList;
import com.valsaro.android.frame.model.PageModel;
import com.valsaro.android.net.NetCallback;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.List;

/**
 * Applies one page of post results to the list and advances paging.
 */
public class SearchResultPostFragment$1$2 implements NetCallback<SearchPostList> {

    public static ChangeQuickRedirect changeQuickRedirect;

    final SearchResultPostFragment$1 outer;

    SearchResultPostFragment$1$2(SearchResultPostFragment$1 outer) {
        this.outer = outer;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(SearchPostList result) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{result}, this, changeQuickRedirect, false, 4171)) {
            PatchProxy.accessDispatchVoid(new Object[]{result}, this, changeQuickRedirect, false, 4171);
        } else {
            List<SearchPostItem> list;
            // A result that is neither a List nor a PageModel is dropped without changing the list
            // or paging state.
            if (result instanceof List) {
                list = (List<SearchPostItem>) result;
            } else if (result instanceof PageModel)
                list = result.getList();
            else {
                return;
            }
            outer.fragment.adapter.setKeyword(outer.fragment.keyword);
            // first page replaces the previous results
            if (outer.mPage == 1) {
                // Clearing comes before the empty check, so an empty first page still removes the
                // old results.
                outer.mAdapter.clear();
            }
            // A null or empty page ends paging; mPage is not advanced and onDataLoaded is not
            // called.
            if (list == null || list.isEmpty()) {
                outer.mHasMore = false;
            } else {
                outer.mPage++;
                outer.mAdapter.addAll(list);
                outer.onDataLoaded(result);
            }
        }
    }

    @Override
    public void onFailure(Exception e) {
    }
}
