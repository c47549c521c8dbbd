/*
 * Lays out a list's images as equal square cells: setImagesData rebuilds one child per item (at
 * most nine) through the adapter, and onMeasure and onLayout place them in the column count chosen
 * there. The cell size is always a third of the inner width less two gaps, so a two-column grid
 * leaves its right third empty. The adapter must be set before the data, or no cells are made.
 */
package com.obterel.yuerbao.widget.ninegridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valsaro.android.utils.AndroidUtils;

import java.util.List;

/**
 * Shows up to nine images as square cells in rows of three (four images as two rows of two), 3dp
 * apart. The adapter fills each cell and handles taps.
 */
public class NineGridImageView<T> extends ViewGroup {
    private static final int MAX_COUNT = 9;

    private final int gap;
    private NineGridImageViewAdapter<T> adapter;
    private List<T> imagesData;
    private int columns;
    private int cellSize;

    public NineGridImageView(Context context) {
        this(context, null);
    }

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = AndroidUtils.dp2px(context, 3);
    }

    public void setAdapter(NineGridImageViewAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public void setImagesData(List<T> list) {
        removeAllViews();
        imagesData = list;
        // With no data or no adapter the view stays empty and measures to zero height.
        if (list == null || list.isEmpty() || adapter == null) {
            requestLayout();
            return;
        }
        int count = Math.min(list.size(), MAX_COUNT);
        // Four items give a 2x2 grid; otherwise there are up to three per row, e.g. 1 item gives 1
        // column, 2 give 2, and 5 give 3 columns over two rows.
        columns = count == 4 ? 2 : Math.min(count, 3);
        for (int i = 0; i < count; i++) {
            final int index = i;
            final ImageView imageView = adapter.generateImageView(getContext());
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap passes the full list kept in imagesData, which can hold more than
                    // the nine cells shown.
                    adapter.onItemImageClick(getContext(), imageView, index, imagesData);
                }
            });
            addView(imageView);
            adapter.onDisplayImage(getContext(), imageView, list.get(i));
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int height = 0;
        if (count > 0) {
            int available = width - getPaddingLeft() - getPaddingRight();
            cellSize = (available - gap * 2) / 3;
            // Ceiling division: 5 cells in 3 columns give (5+2)/3 = 2 rows, and with 90px cells
            // and a 9px gap that is 2*90 + 9 = 189px plus padding.
            int rows = (count + columns - 1) / columns;
            height = rows * cellSize + (rows - 1) * gap + getPaddingTop() + getPaddingBottom();
            int cellSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(cellSpec, cellSpec);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (i % columns) * (cellSize + gap);
            int top = getPaddingTop() + (i / columns) * (cellSize + gap);
            getChildAt(i).layout(left, top, left + cellSize, top + cellSize);
        }
    }
}
