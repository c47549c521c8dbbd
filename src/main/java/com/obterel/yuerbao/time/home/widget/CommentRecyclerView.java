/*
 * RecyclerView that lets a HideCommentViewListener decide, at the start of each touch, whether the
 * list itself takes the whole gesture instead of its children.
 */
package com.obterel.yuerbao.time.home.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CommentRecyclerView extends RecyclerView {
    private HideCommentViewListener hideListener;

    public CommentRecyclerView(Context context) {
        super(context);
    }

    public CommentRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        boolean result;
        if (e.getAction() == MotionEvent.ACTION_DOWN
                && hideListener != null
                && hideListener.shouldConsumeTouch()) {
            // super still sees the down event, so its own scroll state stays in step, but its
            // answer is dropped and true is returned. The rest of the gesture then goes to this
            // view's onTouchEvent.
            super.onInterceptTouchEvent(e);
            result = true;
        } else {
            result = super.onInterceptTouchEvent(e);
        }

        return result;
    }

    public void setHideCommentViewListener(HideCommentViewListener listener) {
        hideListener = listener;
    }

    public interface HideCommentViewListener{
        boolean shouldConsumeTouch();
    }

}
