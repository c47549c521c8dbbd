/*
 * Gives each cell of a grid RecyclerView a right gap of spacing and a bottom gap of bottomSpacing,
 * dropping the right gap in the last column and the bottom gap in the last row. getItemOffsets
 * reads the item's layout position, the span count and the adapter's item count, then uses the two
 * position tests to pick one of four offset shapes. Gaps go only on the right and bottom, so the
 * grid's outer left and top edges get none.
 */
package com.obterel.yuerbao.tool.exp;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView.GridLayoutManager 间距 处理
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int bottomSpacing;

    public GridSpacingDecoration(int spacing, int bottomSpacing) {
        this.spacing = spacing;
        this.bottomSpacing = bottomSpacing;
    }

    // 每行个数
    private int getSpanCount(RecyclerView parent) {
        // -1 marks a layout manager that is not a GridLayoutManager; both position tests then
        // return false and never divide by it.
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    // 右侧列
    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        return layoutManager instanceof GridLayoutManager && (pos + 1) % spanCount == 0;
    }

    // 底部行
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int itemCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int lastPosInLastRow;
            if (itemCount % spanCount == 0) {
                // The row count is rounded up. With 10 items in 4 spans, 10 / 4 + 1 = 3 rows, so
                // after the decrement the last row starts at 2 * 4 = 8. Positions 8 and 9
                // therefore count as last-row, and position 3 is last-column because (3 + 1) % 4
                // == 0.
                lastPosInLastRow = itemCount / spanCount;
            } else {
                lastPosInLastRow = itemCount / spanCount + 1;
            }
            lastPosInLastRow--;
            return pos >= lastPosInLastRow * spanCount;
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        int spanCount = getSpanCount(parent);
        int totalCount = parent.getAdapter().getItemCount();
        if (isLastRow(parent, pos, spanCount, totalCount) && isLastColumn(parent, pos, spanCount)) {//最后一行最后列，无间距
            outRect.set(0, 0, 0, 0);
        } else if (isLastRow(parent, pos, spanCount, totalCount)) {// 最后一行，右侧右间距
            outRect.set(0, 0, spacing, 0);
        } else if (isLastColumn(parent, pos, spanCount)) {
            outRect.set(0, 0, 0, bottomSpacing);
        } else {
            outRect.set(0, 0, spacing, bottomSpacing);
        }
    }
}
