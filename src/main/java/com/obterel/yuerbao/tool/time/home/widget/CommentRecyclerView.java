/*
 * A RecyclerView that intercepts a down event itself whenever the registered listener's canHide
 * returns true, so its children never see that gesture; otherwise interception follows
 * RecyclerView's normal logic.
 */
package com.obterel.yuerbao.tool.time.home.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CommentRecyclerView extends RecyclerView {

    private HideCommentViewListener hideCommentViewListener;

    /**
     * Consulted on every down event to decide whether this view takes the gesture.
     */
    public interface HideCommentViewListener {

        public boolean canHide();
    }

    public CommentRecyclerView(Context context) {
        super(context);
    }

    public CommentRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A listener must be set before the first down event arrives, because it is called here
     * without a null check.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        boolean intercept = true;
        // A down event that hides the comment view is always intercepted
        if (e.getAction() == MotionEvent.ACTION_DOWN && hideCommentViewListener.canHide()) {
            // super is still called on a forced intercept so RecyclerView sees the down event;
            // only its return value is discarded.
            super.onInterceptTouchEvent(e);
        } else {
            intercept = super.onInterceptTouchEvent(e);
        }
        return intercept;
    }

    public void setHideCommentViewListener(HideCommentViewListener listener) {
        hideCommentViewListener = listener;
    }

}
