/*
 * Gives grid cells an even gap by offsetting each cell by half the spacing on all four sides, so
 * two neighbours together leave one full spacing.
 */
package com.valsaro.android.image.pick;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valsaro.android.utils.AndroidUtils;

class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int halfSpacing;

    public SpacingItemDecoration(int spacingDp) {
        float spacing = AndroidUtils.dp2px(spacingDp);
        // For example, 6dp at density 3 is 18px, so each side gets 9px.
        halfSpacing = (int) (spacing / 2f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // 全view都要留出2个短边的padding
        int position = parent.getChildAdapterPosition(view);
        // Position 0 is a header only when grouping is on; in a flat list the camera or first
        // media cell there also gets no offset.
        if (position == 0) { // 第一个位置(日期栏)的item设置为offset为0，保证占宽度为span的比例
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
        }
    }
}
