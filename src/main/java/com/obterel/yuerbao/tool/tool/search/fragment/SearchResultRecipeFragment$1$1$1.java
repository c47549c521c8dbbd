package com.obterel.yuerbao.tool.tool.search.fragment;

import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * Retry button on the first-page error view.
 */
public class SearchResultRecipeFragment$1$1$1 implements View.OnClickListener {
    public static ChangeQuickRedirect patchRedirect;
    final SearchResultRecipeFragment$1$1 outer;

    SearchResultRecipeFragment$1$1$1(SearchResultRecipeFragment$1$1 outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, patchRedirect, false, 4183)) {
            PatchProxy.accessDispatchVoid(new Object[]{v}, this, patchRedirect, false, 4183);
        } else {
            // Reload starts again from the first page through the strategy.
            this.outer.strategy.reload();
        }
    }
}
