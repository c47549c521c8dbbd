/*
 * A LinearLayoutManager for RecyclerView that refuses every child request to scroll a rectangle
 * into view, so such requests from children, for example on focus, never move the list. All other
 * behavior is inherited.
 */
package com.obterel.yuerbao.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 不响应子View请求滚动到屏幕可见区域的LinearLayoutManager.
 */
public class FixedScrollerLinearLayoutManager extends LinearLayoutManager {

    public FixedScrollerLinearLayoutManager(Context context) {
        super(context);
    }

    public FixedScrollerLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public FixedScrollerLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning false reports that no scrolling happened and skips the inherited scroll.
     */
    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate) {
        return false;
    }

}
