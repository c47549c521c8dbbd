/*
 * A NestedScrollView whose touch scrolling can be switched off with setScrollEnabled. While it is
 * off, it neither intercepts nor consumes touches, so they stay with children or go on to parents.
 */
package com.obterel.yuerbao.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwitchableNestedScrollView extends NestedScrollView {

    private boolean scrollEnabled = true;

    public SwitchableNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // super runs first, so the view keeps tracking the gesture even while scrolling is off.
        return super.onInterceptTouchEvent(ev) && scrollEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While scrolling is off, the superclass is not called and the event is reported as
        // unhandled.
        return scrollEnabled && super.onTouchEvent(ev);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }
}
