/*
 * A ScrollView that still passes each touch to ScrollView but reports it as unhandled when it lies
 * above the bottom edge of a set view that is visible.
 */
package com.obterel.yuerbao.tool.time.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    private View disallowView;
    private int[] locationInWindow;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDisallowScrollView(View view) {
        disallowView = view;
        // This buffer is reused for both window-location lookups and is only read once
        // disallowView is set.
        locationInWindow = new int[2];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean intercept = false;
        // Touches above the bottom of the visible disallow view are not consumed
        if (disallowView != null && disallowView.getVisibility() == View.VISIBLE) {
            disallowView.getLocationInWindow(locationInWindow);
            int bottomInWindow = locationInWindow[1] + disallowView.getHeight();
            getLocationInWindow(locationInWindow);
            // The view's bottom and the touch Y are both compared in window coordinates.
            if (bottomInWindow > locationInWindow[1] + event.getY()) {
                // super still receives the event so scrolling state stays in step, but false is
                // returned.
                super.onTouchEvent(event);
                return intercept;
            }
        }

        intercept = super.onTouchEvent(event);
        return intercept;
    }
}
