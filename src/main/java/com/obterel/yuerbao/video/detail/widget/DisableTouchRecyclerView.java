/*
 * A RecyclerView whose onTouchEvent always returns false, so any touch that reaches it is reported
 * as unhandled and passes back to the parent views.
 */
package com.obterel.yuerbao.video.detail.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DisableTouchRecyclerView extends RecyclerView{

    public DisableTouchRecyclerView(Context context) {
        super(context);
    }

    public DisableTouchRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisableTouchRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning false without calling super skips RecyclerView's own drag and fling handling for
     * this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }

}
