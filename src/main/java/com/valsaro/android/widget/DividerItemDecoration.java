/*
 * Reserves space after every child that is not the last adapter item and paints the drawable into
 * it. The space goes below the child in a vertical list and to its right with a horizontal
 * LinearLayoutManager. getItemOffsets and onDraw use the same isLast and isHorizontal checks, so a
 * line is drawn only where a gap was reserved. The insets shorten the line along the other axis,
 * measured from inside the parent's padding.
 */
package com.valsaro.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line between the items of a linear list, across a vertical list or along a horizontal one,
 * optionally inset from both ends.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int size;
    private int insetStart;
    private int insetEnd;

    public DividerItemDecoration(Context context, int drawableRes) {
        divider = ContextCompat.getDrawable(context, drawableRes);
        // Thickness is the drawable's larger intrinsic side, or 1 pixel when the drawable is
        // missing or reports no positive size.
        int intrinsic = divider == null ? 0 : Math.max(divider.getIntrinsicHeight(), divider.getIntrinsicWidth());
        size = intrinsic > 0 ? intrinsic : 1;
    }

    /**
     * A line of the given colour and thickness in pixels.
     */
    public DividerItemDecoration(Context context, int color, int size) {
        divider = new ColorDrawable(color);
        this.size = size;
    }

    public void setInsetStart(int insetStart) {
        this.insetStart = insetStart;
    }

    public void setInsetEnd(int insetEnd) {
        this.insetEnd = insetEnd;
    }

    /**
     * The same inset at both ends.
     */
    public void setPadding(int padding) {
        insetStart = padding;
        insetEnd = padding;
    }

    private boolean isHorizontal(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // Only a LinearLayoutManager, or a subclass of it, set horizontal counts as horizontal;
        // any other layout manager is treated as vertical.
        return lm instanceof LinearLayoutManager && ((LinearLayoutManager) lm).getOrientation() == LinearLayoutManager.HORIZONTAL;
    }

    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        // Children with no adapter position, or a list with no adapter, count as last, so they get
        // neither a gap nor a line.
        return adapter == null || position == RecyclerView.NO_POSITION || position >= adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (isHorizontal(parent)) {
            // Horizontal lists put the gap on the child's right edge, vertical ones below it.
            outRect.set(0, 0, size, 0);
        } else {
            outRect.set(0, 0, 0, size);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A drawable resource that failed to load leaves the reserved gaps empty.
        if (divider == null) {
            return;
        }
        boolean horizontal = isHorizontal(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            if (horizontal) {
                int left = child.getRight();
                // A vertical strip size pixels wide at the child's right edge, from top padding
                // plus insetStart down to the height minus bottom padding and insetEnd.
                divider.setBounds(left, parent.getPaddingTop() + insetStart, left + size, parent.getHeight() - parent.getPaddingBottom() - insetEnd);
            } else {
                int top = child.getBottom();
                // A horizontal strip under the child, from left padding plus insetStart to the
                // width minus right padding and insetEnd.
                divider.setBounds(parent.getPaddingLeft() + insetStart, top, parent.getWidth() - parent.getPaddingRight() - insetEnd, top + size);
            }
            divider.draw(c);
        }
    }
}
