/*
 * Wraps the support ViewPager so that any exception thrown while it intercepts or handles a touch
 * is printed and swallowed rather than propagated, and the event is then reported as not consumed.
 */
package com.valsaro.android.analyse;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Stays false if the superclass throws, so the gesture counts as not intercepted and child
        // views keep receiving it.
        boolean canConsumeTouch = false;
        try {
            canConsumeTouch = super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return canConsumeTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A failure here also yields false, so the pager declines the remainder of this gesture.
        boolean canConsumeTouch = false;
        try {
            canConsumeTouch = super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return canConsumeTouch;
    }
}
