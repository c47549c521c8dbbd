/*
 * An abstract wrapping layout that turns a list of items into child views and places them left to
 * right, starting a new row when the next child would pass the width inside the padding. Callers
 * set items with setItems and then call populateViews, which clears the children, asks the
 * subclass's createItemView for each item and routes clicks to the listener with the item and its
 * index. onMeasure stores the width in availableWidth, which getMaxWidth and onLayout then read,
 * so layout depends on measure having run. Each row is aligned by gravity.
 */
package com.obterel.yuerbao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.android.utils.AndroidUtils;

import java.util.List;

/**
 * 自动换行的布局
 */
public abstract class FlowLayout<T> extends ViewGroup {
    protected List<T> items;

    /**
     * Only Gravity.LEFT and Gravity.RIGHT are matched exactly in getStartOffset; any other value
     * centers each row.
     */
    protected int gravity = Gravity.CENTER_HORIZONTAL;
    /**
     * Margins are in pixels: children in a row are spaced by marginLeft plus marginRight, and rows
     * by marginTop plus marginBottom. The defaults are 12dp right and top and 0 for the rest.
     */
    protected int availableWidth, marginTop, marginBottom, marginLeft, marginRight;
    protected Context context;

    private OnItemClickListener onItemClickListener;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        marginRight = AndroidUtils.dp2px(context, 12);
        marginTop = AndroidUtils.dp2px(context, 12);
    }

    public abstract View createItemView(T item);

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    public void setMargin(float margin) {
        setMargins(margin, margin, margin, margin);
    }

    /**
     * Values are in dp and are converted to pixels here; they are used at the next measure and
     * layout pass.
     */
    public void setMargins(float left, float top, float right, float bottom) {
        marginLeft = AndroidUtils.dp2px(context, left);
        marginTop = AndroidUtils.dp2px(context, top);
        marginRight = AndroidUtils.dp2px(context, right);
        marginBottom = AndroidUtils.dp2px(context, bottom);
    }

    /**
     * Only stores the list; no views are built until populateViews is called.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }

    public void populateViews() {
        removeAllViews();

        if (items != null) {
            int len = items.size();
            for (int i = 0; i < len; i++) {
                final T item = items.get(i);
                final int index = i;
                View view = createItemView(item);
                // Each listener captures its item and index when built, so changing the list
                // without calling populateViews again leaves clicks reporting the old entries.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(v, item, index);
                        }
                    }
                });
                addView(view);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Saved for getMaxWidth, which onLayout also uses.
        availableWidth = widthSize;

        int height = 0;
        int row_width = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // Children are measured against this layout's own specs minus padding; the margins are
            // not subtracted.
            child.measure(getChildMeasureSpec(widthMeasureSpec, this.getPaddingLeft() + getPaddingRight(), lp.width), getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
            // The first child opens the first row and adds only its own height. Each wrap adds the
            // height of the child that starts the new row plus the vertical margins. Example: with
            // a max width of 300 and 100px children with 12px total margin, row_width goes 112,
            // then 224, and the third child wraps because 224+100 > 300.
            if (i == 0) {
                height += child.getMeasuredHeight();
                row_width = 0;
            } else {
                if (row_width + child.getMeasuredWidth() > getMaxWidth()) {
                    height += child.getMeasuredHeight() + marginTop + marginBottom;
                    row_width = 0;
                }
            }
            // row_width includes the trailing margins after every child, the same way onLayout
            // counts it.
            row_width += child.getMeasuredWidth() + marginLeft + marginRight;
        }
        int heightSize = height + getPaddingTop() + this.getPaddingBottom();
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int row_width = 0;
        int paddingTop = getPaddingTop();
        int row_start_index = 0;
        for (int i = 0; i < getChildCount(); ) {
            View child = getChildAt(i);
            // When the current child does not fit, the row from row_start_index up to the previous
            // child is placed, and the current child begins the next row.
            if (child.getMeasuredWidth() + row_width > getMaxWidth()) {
                // The last child's trailing margin is subtracted, so alignment uses the row's
                // visible width.
                int startOffset = getStartOffset(row_width - (marginLeft + marginRight));
                int paddingLeft = startOffset;
                for (int j = row_start_index; j < i; j++) {
                    View view = getChildAt(j);
                    view.layout(paddingLeft, paddingTop, paddingLeft + view.getMeasuredWidth(), paddingTop + view.getMeasuredHeight());
                    paddingLeft += view.getMeasuredWidth() + marginLeft + marginRight;
                }
                // The row's height is taken from its first child, matching how onMeasure adds row
                // heights.
                paddingTop += getChildAt(row_start_index).getMeasuredHeight() + marginTop + marginBottom;
                row_width = 0;
                row_start_index = i;
            }
            row_width += child.getMeasuredWidth() + marginLeft + marginRight;
            i++;
        }
        // 处理最后一行
        int startOffset = getStartOffset(row_width - (marginLeft + marginRight));
        int paddingLeft = startOffset;
        // With no children this loop places nothing.
        for (int i = row_start_index; i < getChildCount(); i++) {
            View view = getChildAt(i);
            view.layout(paddingLeft, paddingTop, paddingLeft + view.getMeasuredWidth(), paddingTop + view.getMeasuredHeight());
            paddingLeft += view.getMeasuredWidth() + marginLeft + marginRight;
        }
    }

    /**
     * The width inside the horizontal padding; it is correct only after onMeasure has set
     * availableWidth.
     */
    private int getMaxWidth() {
        return availableWidth - getPaddingLeft() - getPaddingRight();
    }

    /**
     * Example: with a max width of 300, no padding and a 200px line, left gives 0, right gives 100
     * and center gives 50.
     */
    private int getStartOffset(int lineWidth) {
        int startOffset;
        if (gravity == Gravity.LEFT) {
            startOffset = getPaddingLeft();
        } else if (gravity == Gravity.RIGHT) {
            startOffset = getMaxWidth() - lineWidth + getPaddingLeft();
        } else {
            startOffset = (getMaxWidth() - lineWidth) / 2 + getPaddingLeft();
        }
        return startOffset;
    }

    public interface OnItemClickListener<T> {
        public void onItemClick(View view, T item, int index);
    }
}
