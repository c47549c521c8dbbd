/*
 * RelativeLayout that tells its hosting context when the soft keyboard is hidden. When its height
 * grows after the first layout, it calls onKeyboardHidden on the context if that context
 * implements OnKeyboardHideListener. It therefore works only when showing the keyboard shrinks
 * this layout, and a context that does not implement the interface gets no call. Touches pass on
 * to the children as in a plain RelativeLayout.
 */
package com.obterel.yuerbao.tool.tool.knowledge.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 软键盘事件捕捉的viewgroup
 */
public class SoftKeyboardCatchLayout extends RelativeLayout {
    public static ChangeQuickRedirect changeQuickRedirect;

    public SoftKeyboardCatchLayout(Context context) {
        super(context);
    }

    public SoftKeyboardCatchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoftKeyboardCatchLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The callback runs before the layout's own size handling in super.onSizeChanged.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{w, h, oldw, oldh}, this, changeQuickRedirect, false, 4016)) {
            PatchProxy.accessDispatchVoid(new Object[]{w, h, oldw, oldh}, this, changeQuickRedirect, false, 4016);
            return;
        }
        // A taller layout means the soft keyboard was hidden
        if (oldh > 0 && h > oldh && getContext() instanceof OnKeyboardHideListener) {
            ((OnKeyboardHideListener) getContext()).onKeyboardHidden();
        }
        // A height increase triggers the callback, except on the first layout, where oldh is 0.
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{ev}, this, changeQuickRedirect, false, 4017)) {
            return (boolean) PatchProxy.accessDispatch(new Object[]{ev}, this, changeQuickRedirect, false, 4017);
        }
        // The context is cast to Activity on every ACTION_DOWN, so this layout expects to sit
        // directly in an Activity.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            ((Activity) getContext()).getCurrentFocus();
        }
        // The result comes from super, so the children get every touch unchanged.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * There is no setter; the hosting context itself is the listener when it implements this
     * interface.
     */
    public interface OnKeyboardHideListener {
        void onKeyboardHidden();
    }
}
