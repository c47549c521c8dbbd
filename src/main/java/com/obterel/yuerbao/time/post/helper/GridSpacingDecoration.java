/*
 * Adds RecyclerView grid offsets so that neighbouring cells in a row are separated by a total of
 * spacing pixels. The outer left and right edges can optionally get full spacing, and items that
 * fill a whole row get no offset at all.
 */
package com.obterel.yuerbao.time.post.helper;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private boolean includeEdge;

    public GridSpacingDecoration(int spacing, boolean includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        // Every partial-span item gets half the spacing above and below, so stacked rows end up
        // spacing apart. Integer division means an odd spacing such as 9 gives 4 + 4 = 8.
        top = spacing / 2;
        bottom = spacing / 2;

        // The cast needs the RecyclerView to use a GridLayoutManager.
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int position = parent.getChildAdapterPosition(view);
        int spanSize = layoutManager.getSpanCount();
        int spanIndex = layoutManager.getSpanSizeLookup().getSpanIndex(position, spanSize);
        if (layoutManager.getSpanSizeLookup().getSpanSize(position) == spanSize) { // 占统一行，不做装饰
            left = 0;
            top = 0;
            right = 0;
            bottom = 0;
        } else if (spanIndex == spanSize - 1) { // 每行最后一个
            right = includeEdge ? spacing : 0;
            left = spacing / 2;
        } else if (spanIndex == 0) { // 每行第一个
            left = includeEdge ? spacing : 0;
            right = spacing / 2;
        } else {
            left = spacing / 2;
            right = spacing / 2;
        }

        outRect.set(left, top, right, bottom);
    }
}
