package com.obterel.yuerbao.tool.tool.search.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obterel.yuerbao.tool.tool.search.SearchConfig2;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * Hides the soft keyboard once the user scrolls the results downward briskly.
 */
public class SearchResultRecipeFragment$1$3 extends RecyclerView.OnScrollListener {
    public static ChangeQuickRedirect patchRedirect;
    final SearchResultRecipeFragment$1 strategy;

    SearchResultRecipeFragment$1$3(SearchResultRecipeFragment$1 strategy) {
        this.strategy = strategy;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{recyclerView, new Integer(dx), new Integer(dy)}, this, patchRedirect, false, 4187)) {
            PatchProxy.accessDispatchVoid(new Object[]{recyclerView, new Integer(dx), new Integer(dy)}, this, patchRedirect, false, 4187);
        } else if (dy > SearchConfig2.SCROLL_THRESHOLD) {
            View view = this.strategy.fragment.getActivity().getCurrentFocus();
            // With no focused view there is no window token to pass, so nothing is hidden.
            if (view != null) {
                this.strategy.fragment.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

    }
}
