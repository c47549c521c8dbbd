/*
 * Turns the horizontal ViewPager into one that pages vertically. Touch events have their x and y
 * swapped and rescaled before the base pager sees them, so a vertical drag reads as a horizontal
 * swipe. SlideTransformer then cancels each page's horizontal offset and moves the page along y
 * instead. Both constructors run init, which installs the transformer and turns off overscroll.
 */
package com.valsaro.android.image.filtershow.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valsaro.android.nuwa.Hack;

public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        super(context);
        init();
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    private void init() {
        // The true argument asks the pager to draw pages in reverse order, from last to first.
        setPageTransformer(true, new SlideTransformer());
        // 设置OverScrollMode为2，禁用OverScroll
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        // The point is mapped in proportion, not by a plain swap: on a 1080x1920 view a touch at
        // y=960 becomes x=(960/1920)*1080=540, so a full-height drag becomes a full-width drag.
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;

        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Applying swapXY twice gives back the original point, because the second mapping is the
        // inverse of the first for the same width and height.
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev); // return touch coordinates to original reference frame for any child
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }

    private class SlideTransformer implements PageTransformer {

        private SlideTransformer() {
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public void transformPage(View view, float position) {
            // position is the page's offset from the current page in page widths: 0 is centred, -1
            // is one page before and 1 is one page after; pages further away are hidden.
            if (position < -1.0f) {
                view.setAlpha(0.0f);
            } else if (position <= 1.0f) {
                //实现效果，view原样滑动，显示完整。
                view.setAlpha(1.0f);
                //抵消水平方向的滑动
                view.setTranslationX(view.getWidth() * -position);
                //按position在垂直方向平移
                float yPosition = position * view.getHeight();
                // Example: at position -0.5 on a 1920-high page the page moves up 960 pixels,
                // while translationX cancels the pager's own horizontal shift.
                view.setTranslationY(yPosition);
            } else {
                view.setAlpha(0.0f);
            }
        }
    }
}
