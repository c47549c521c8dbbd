package com.valsaro.android.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Equal gaps between the cells of a grid; with includeEdge also around the grid.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final boolean includeEdge;
    private boolean hasHeader;
    private int[] edges;

    public GridSpacingItemDecoration(int spacing, boolean includeEdge) {
        this(spacing, spacing, includeEdge);
    }

    public GridSpacingItemDecoration(int horizontalSpacing, int verticalSpacing, boolean includeEdge) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.includeEdge = includeEdge;
    }

    /**
     * The first adapter item is a full-width header: it gets no spacing and the cells count from
     * the item after it.
     */
    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    /**
     * Gaps at the grid's outer edges, in place of the spacing there.
     */
    public void setOffsets(int left, int top, int right, int bottom) {
        edges = new int[]{left, top, right, bottom};
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (hasHeader) {
            if (position == 0) {
                outRect.set(0, 0, 0, 0);
                return;
            }
            position--;
        }
        int spanCount = 1;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) lm).getSpanCount();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) lm).getSpanCount();
        }
        int column = position % spanCount;
        int edgeLeft = edges != null ? edges[0] : (includeEdge ? horizontalSpacing : 0);
        int edgeRight = edges != null ? edges[2] : (includeEdge ? horizontalSpacing : 0);
        int edgeTop = edges != null ? edges[1] : (includeEdge ? verticalSpacing : 0);
        // every cell takes the same share of the horizontal gaps, so the cells stay equally wide
        int total = edgeLeft + edgeRight + (spanCount - 1) * horizontalSpacing;
        outRect.left = edgeLeft + column * horizontalSpacing - column * total / spanCount;
        outRect.right = total / spanCount - outRect.left;
        if (position < spanCount) {
            outRect.top = edgeTop;
        } else {
            outRect.top = includeEdge ? 0 : verticalSpacing;
        }
        int cellCount = state.getItemCount() - (hasHeader ? 1 : 0);
        boolean lastRow = position >= (cellCount - 1) / spanCount * spanCount;
        outRect.bottom = edges != null && lastRow ? edges[3] : (includeEdge ? verticalSpacing : 0);
    }
}
