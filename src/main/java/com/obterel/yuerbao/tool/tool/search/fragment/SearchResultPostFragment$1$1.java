package com.obterel.yuerbao.tool.tool.search.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obterel.yuerbao.tool.tool.search.SearchConfig2;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * Hides the soft keyboard once the result list is scrolled down far enough.
 */
public class SearchResultPostFragment$1$1 extends RecyclerView.OnScrollListener {

    public static ChangeQuickRedirect changeQuickRedirect;

    final SearchResultPostFragment$1 outer;

    SearchResultPostFragment$1$1(SearchResultPostFragment$1 outer) {
        super();
        this.outer = outer;
    }

    /**
     * dy is positive when the list moves toward later items. Only a single scroll step larger than
     * SCROLL_THRESHOLD hides the keyboard; small moves and upward scrolls leave it open.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{recyclerView, new Integer(dx), new Integer(dy)}, this, changeQuickRedirect, false, 4170)) {
            PatchProxy.accessDispatchVoid(new Object[]{recyclerView, new Integer(dx), new Integer(dy)}, this, changeQuickRedirect, false, 4170);
        } else if (dy > SearchConfig2.SCROLL_THRESHOLD) {
            View v = outer.fragment.getActivity().getCurrentFocus();
            // Without a focused view there is no window token to pass, so nothing is hidden.
            if (v != null) {
                outer.fragment.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }
}
