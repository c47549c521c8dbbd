package com.obterel.yuerbao.tool.tool.search.fragment;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * Separates list rows by a 1px gap. Only items of adapter view type 0 get the gap; other types get
 * no offset.
 */
public class SearchResultRecipeFragment$1$2 extends RecyclerView.ItemDecoration {
    public static ChangeQuickRedirect patchRedirect;
    final SearchResultRecipeFragment$1 strategy;

    SearchResultRecipeFragment$1$2(SearchResultRecipeFragment$1 strategy) {
        this.strategy = strategy;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{outRect, new Integer(itemPosition), parent}, this, patchRedirect, false, 4186)) {
            PatchProxy.accessDispatchVoid(new Object[]{outRect, new Integer(itemPosition), parent}, this, patchRedirect, false, 4186);
        } else if (this.strategy.fragment.adapter.getItemViewType(itemPosition) == 0) {
            // Only the bottom edge is set, so each gap falls under a type 0 row and none above the
            // first row.
            outRect.bottom = 1;
        }
    }
}
