/*
 * NestedScrollView that decides for itself when to take touches while scrolled to the top, and
 * that can be told to stop intercepting and scrolling. Both touch methods record the last raw
 * pointer position on every event except up and cancel. Those two reset lastTouchY to 0, so the
 * next gesture starts without a previous point.
 */
package com.obterel.yuerbao.tool.yueraudio.wiget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class YuerAudioNestedScrollView extends NestedScrollView {

    /**
     * Raw screen coordinates of the previous event; a lastTouchY of 0 means the current gesture
     * has no earlier point.
     */
    private float lastTouchX, lastTouchY;

    /**
     * When false, the view neither intercepts nor runs the parent's touch handling.
     */
    private boolean interceptEnabled = true;

    public YuerAudioNestedScrollView(Context context) {
        super(context);
    }

    public YuerAudioNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YuerAudioNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;

        float currentX = ev.getRawX();
        float currentY = ev.getRawY();
        int deltaX = (int) Math.abs(currentX - lastTouchX);
        int deltaY = (int) Math.abs(currentY - lastTouchY);
        int action = ev.getAction();

        // This branch applies at the top, with an earlier point and a mostly vertical move (deltaY
        // above twice deltaX, e.g. 25 against 10). Its decision also respects interceptEnabled.
        if (getScrollY() == 0 && lastTouchY > 0 && deltaY > deltaX * 2 && action != MotionEvent.ACTION_DOWN) {
            // Intercept only when the finger moves up or holds still, e.g. from y 400 to 380; a
            // downward drag at the top is left to the children.
            intercept = (currentY <= lastTouchY) && interceptEnabled;
        } else {
            // Everywhere else the parent's own logic decides, still gated by interceptEnabled.
            intercept = super.onInterceptTouchEvent(ev) && interceptEnabled;
        }

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastTouchY = 0;
                break;
            default:
                lastTouchX = currentX;
                lastTouchY = currentY;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ret = false;
        int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastTouchY = 0;
                break;
            default:
                lastTouchX = ev.getRawX();
                lastTouchY = ev.getRawY();
        }

        // With interception disabled the event is not consumed, so this view does not scroll
        // itself.
        if (interceptEnabled) {
            ret = super.onTouchEvent(ev);
        }

        return ret;
    }

    public void setInterceptEnabled(boolean interceptEnabled) {
        this.interceptEnabled = interceptEnabled;
    }
}
