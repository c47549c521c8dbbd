/*
 * A ViewPager made to page vertically. A page transformer cancels each page's horizontal slide and
 * moves it by its height instead. Touch events have x and y swapped, each scaled to the view's
 * size, so a vertical drag reaches the horizontal paging logic as a horizontal one.
 * setCanScroll(false) makes it ignore touches. An optional GestureDetector set from outside gets
 * the unswapped events in onTouchEvent.
 */
package com.obterel.yuerbao.video.detail.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.valsaro.android.analyse.ViewPagerAnalyzer;

public class VerticalViewPager extends ViewPagerAnalyzer {
    private boolean canScroll = true;
    private float mLastX;
    private GestureDetector mGestureDetector ;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float alpha = 0;
                if (0 <= position && position <= 1) {
                    alpha = 1 - position;
                } else if (-1 < position && position < 0) {
                    alpha = position + 1;
                }
                // For example, at position 1 a page moves left by its width, undoing the pager's
                // own offset, and down by its height, so it sits just below the visible page.
                page.setTranslationX(page.getWidth() * -position);
                float yPosition = position * page.getHeight();
                page.setTranslationY(yPosition);
            }
        });
    }

    /**
     * Maps a point to the same relative spot on the other axis; in a 1080x1920 view, y=960 becomes
     * x=540 and x=540 becomes y=960. The event is changed in place and also returned.
     */
    private MotionEvent swapTouchEvent(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();

        float swappedX = (event.getY() / height) * width;
        float swappedY = (event.getX() / width) * height;

        event.setLocation(swappedX, swappedY);

        return event;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setGestureDetector(GestureDetector gestureDetector){
        mGestureDetector = gestureDetector;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        }
        boolean intercept = super.onInterceptTouchEvent(swapTouchEvent(ev));
        // The mapping is its own inverse, so swapping again restores the original coordinates
        // before the event goes on to child views.
        swapTouchEvent(ev);
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        }
        // The detector runs before the swap, so it sees real screen directions.
        if (mGestureDetector != null){
            mGestureDetector.onTouchEvent(ev);
        }

        return super.onTouchEvent(swapTouchEvent(ev));
    }


}
