/*
 * Sets each grid cell's right and bottom offsets so there are gaps between cells but none after
 * the last column or below the last row. getItemOffsets works out the cell's column edge and
 * bottom row from its layout position, the span count and the adapter's total count. Under any
 * layout manager other than GridLayoutManager, neither edge check matches, so every item gets both
 * gaps.
 */
package com.valsaro.minebex.forum.post.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 控制网状布局间节点间间距
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int rightSpacing;
    private int bottomSpacing;

    /**
     * @param rightSpacing 指定横向间距
     * @param bottomSpacing 指定纵向间距
     */
    public GridSpacingDecoration(int rightSpacing, int bottomSpacing) {
        this.rightSpacing = rightSpacing;
        this.bottomSpacing = bottomSpacing;
    }

    private int getSpanCount(RecyclerView parent) {
        // -1 is returned for other layout managers; both edge checks test the manager type first,
        // so this value never reaches a modulo or division.
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }

        return spanCount;
    }

    private boolean isRightEdge(RecyclerView parent, int position, int spanCount) {
        // Each item is counted as one cell, so with 3 columns positions 2, 5 and 8 close their
        // rows.
        return (parent.getLayoutManager() instanceof GridLayoutManager && ((position + 1) % spanCount == 0));
    }

    private boolean isBottomRow(RecyclerView parent, int position, int spanCount, int childCount) {
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            // Rounds the item count up to whole rows: 7 items in 3 columns give 3 rows, so
            // positions 6 and above are the bottom row.
            childCount = childCount / spanCount + ((childCount % spanCount == 0) ? 0 : 1);
            if (position >= spanCount * (childCount - 1)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The layout position is used so the offsets match where the item sits in the current
        // layout.
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        int columnCount = getSpanCount(parent);
        int totalCount = parent.getAdapter().getItemCount();
        // The bottom-right cell gets no spacing at all, bottom-row cells get only the right gap,
        // last-column cells get only the bottom gap, and every other cell gets both.
        if (isBottomRow(parent, position, columnCount, totalCount) && isRightEdge(parent, position, columnCount)) {
            //最右下角
            outRect.set(0, 0, 0, 0);
        } else if (isBottomRow(parent, position, columnCount, totalCount)) {
            //最下边一行
            outRect.set(0, 0, rightSpacing, 0);
        } else if (isRightEdge(parent, position, columnCount)) {
            //最右边一列
            outRect.set(0, 0, 0, bottomSpacing);
        } else {
            outRect.set(0, 0, rightSpacing, bottomSpacing);
        }
    }
}
