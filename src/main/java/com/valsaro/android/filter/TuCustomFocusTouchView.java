/*
 * Lets a touch listener watch focus touches without taking them over from TuFocusTouchView.
 * setOnTouchListener only stores the listener in a field instead of registering it with View.
 * onTouchEvent then calls that listener before the inherited focus handling runs.
 */
package com.valsaro.android.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.lasque.tusdk.geev2.impl.components.camera.TuFocusTouchView;

public class TuCustomFocusTouchView extends TuFocusTouchView {
    public static ChangeQuickRedirect changeQuickRedirect;

    public TuCustomFocusTouchView(Context context) {
        super(context);
    }

    public TuCustomFocusTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TuCustomFocusTouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (PatchProxy.isSupport(new Object[]{event}, this, changeQuickRedirect, false, 252, new Class[]{MotionEvent.class}, Boolean.TYPE)) {
            return (boolean) PatchProxy.accessDispatch(new Object[]{event}, this, changeQuickRedirect, false, 252, new Class[]{MotionEvent.class}, Boolean.TYPE);
        }
        if (mOnTouchListener != null) {
            // The listener's return value is ignored. Even a listener that reports the event as
            // consumed cannot stop super.onTouchEvent from running.
            mOnTouchListener.onTouch(this, event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Null until setOnTouchListener is called; onTouchEvent skips the call while it is null.
     */
    private OnTouchListener mOnTouchListener;

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        mOnTouchListener = l;
    }
}
