/*
 * Draws a coloured horizontal strip under rows of a RecyclerView that uses a LinearLayoutManager.
 * getItemOffsets reserves the divider's height below each row, and onDraw paints the strip into
 * that gap. Both skip the first row and the last two rows. For example, with 5 items only
 * positions 1 and 2 get a divider. The drawable is built lazily from the colour and height given
 * to the constructor. A zero colour or zero height leaves it null, so no space is reserved and
 * nothing is drawn.
 */
package com.obterel.yuerbao.time.smartalbum.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private int dividerColor;
    /**
     * The default of 1 is always replaced by the constructor argument.
     */
    private int dividerHeight = 1;
    /**
     * Reused for every child on every draw pass to avoid allocating a Rect each frame.
     */
    private final Rect tempBounds = new Rect();

    public ListDividerDecoration(int color, int height) {
        dividerColor = color;
        dividerHeight = height;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Orientation is not checked here, so rows are treated as stacked top to bottom.
        if(parent.getLayoutManager() == null || !(parent.getLayoutManager() instanceof LinearLayoutManager)){
            return;
        }
        if(divider == null){
            initDivider();
        }
        // initDivider leaves the divider null when the colour or height is zero, so drawing is
        // skipped.
        if(divider == null){
            return;
        }
        drawVertical(c,parent);
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        c.save();
        final int left;
        final int right;

        // When the list clips to its padding, dividers are clipped to the padded area too, so they
        // never paint over the padding.
        if (parent.getLayoutManager().getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            c.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }
        int itemCount = parent.getAdapter().getItemCount();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Uses the decorated bounds, so the bottom edge includes the offset that
            // getItemOffsets added. The divider then fills exactly that reserved gap.
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, tempBounds);
            // Adds the child's translationY so the divider moves with the row during item
            // animations.
            final int bottom = tempBounds.bottom + Math.round(ViewCompat.getTranslationY(child));
            // The same exclusion rule as getItemOffsets applies here. Excluded rows get top equal
            // to bottom, a zero-height rectangle that paints nothing. A position of -1, as during
            // removal, counts as excluded.
            final int top = bottom - ((position <= 0 || position >= itemCount -2) ? 0 : divider.getIntrinsicHeight());
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
        c.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            initDivider();
        }
        int itemCount = parent.getAdapter().getItemCount();
        int position = parent.getChildAdapterPosition(view);

        // no divider below the first item and the last two items
        int height = (divider == null || position <= 0 || position >= itemCount - 2) ? 0 : divider.getIntrinsicHeight();
        outRect.set(0, 0, 0, height);
    }

    private void initDivider() {
        if (divider == null && dividerColor != 0 && dividerHeight != 0) {
            ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
            shapeDrawable.getPaint().setColor(dividerColor);
            // The intrinsic height is the single value that both the offset and the drawn strip
            // height read.
            shapeDrawable.setIntrinsicHeight(dividerHeight);
            divider = shapeDrawable;
        }
    }

}
