/*
 * Stops a LinearLayout from intercepting touches that land inside one chosen child view while that
 * view is visible, so those touches reach the child. All other touches go through the normal
 * LinearLayout interception.
 */
package com.obterel.yuerbao.tool.tool.home.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.valsaro.android.nuwa.Hack;

/***
 * 触摸点落在指定视图内时不拦截事件
 */
public class ToolBarLayout extends LinearLayout {
    private View interceptView;

    public ToolBarLayout(Context context) {
        super(context);
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public ToolBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public ToolBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Must be called before any touch arrives, because onInterceptTouchEvent reads this view
     * without a null check.
     */
    public void setDisallowInterceptView(View view) {
        interceptView = view;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptView.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            // getHitRect gives the child's bounds in this layout's coordinates, the same space as
            // the event's x and y, so the two can be compared directly.
            interceptView.getHitRect(rect);
            int eventX = (int) ev.getX();
            int eventY = (int) ev.getY();
            if (rect.contains(eventX, eventY)) {
                // 事件不拦截
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
