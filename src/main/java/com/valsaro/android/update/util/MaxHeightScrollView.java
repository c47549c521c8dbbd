/*
 * A ScrollView that never grows taller than a configured height. Constructors given an
 * AttributeSet read the maxHeight attribute, except in the layout editor. The one-argument
 * constructor reads nothing, so maxHeight keeps its field default of 0. Every measure pass then
 * replaces the parent's height spec with an AT_MOST spec built from maxHeight.
 */
package com.valsaro.android.update.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.valsaro.android.update.R;

public class MaxHeightScrollView extends ScrollView {

    private int maxHeight;
    /**
     * Used as a raw pixel count when the attribute is absent; it is not scaled by screen density.
     */
    private final int defaultMaxHeight = 200;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            readAttributes(context, attrs);
        }
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            readAttributes(context, attrs);
        }
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode()) {
            readAttributes(context, attrs);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Unused when attrs is null, so maxHeight stays 0 in that case too.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
            this.maxHeight = a.getDimensionPixelSize(R.styleable.MaxHeightScrollView_maxHeight, defaultMaxHeight);
            // The TypedArray must be recycled after reading so the framework can reuse it.
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height constraint is discarded, so the view can exceed what the parent
        // offered. With maxHeight 300, content 500 tall measures to 300 and scrolls, while content
        // 120 tall measures to 120.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
