/*
 * Gives every item half the spacing on each of its four sides, with the space argument converted
 * from dp to px. Neighbouring items therefore end up one full spacing apart, while the list's
 * outer edges get half a spacing.
 */
package com.obterel.yuerbao.time.album.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valsaro.android.utils.AndroidUtils;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int edgeOffset = 0;
    private int spacing;

    public SpaceItemDecoration(int space) {
        spacing = AndroidUtils.dp2px(space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int left = spacing / 2, right = spacing / 2;

        outRect.set(left, spacing / 2, right, spacing / 2);
    }
}
