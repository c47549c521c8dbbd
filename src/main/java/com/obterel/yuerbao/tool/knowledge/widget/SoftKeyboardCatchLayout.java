/*
 * Layout that tells its hosting context when the keyboard closes and can hide the keyboard when a
 * touch lands outside the focused text field. Height growth seen in onSizeChanged is passed to the
 * context if it implements KeyboardHiddenListener. Touch-down events are checked against the
 * focused EditText's bounds, and the keyboard is dismissed before the event goes on to the
 * children when the touch is outside and the feature is on. The context must be an Activity,
 * because the touch path casts it to one.
 */
package com.obterel.yuerbao.tool.knowledge.widget;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * @description 能监听键盘收起但不能监听键盘弹起的layout
 */
public class SoftKeyboardCatchLayout extends RelativeLayout {

    public static ChangeQuickRedirect quickRedirect;
    /**
     * Implemented by the hosting context rather than registered on the view; a context that does
     * not implement it gets no callback.
     */
    public interface KeyboardHiddenListener {
        void onKeyboardHidden();
    }

    /**
     * Off by default, so isTouchOutsideEditText returns false and no touch hides the keyboard
     * until the setter turns it on.
     */
    private boolean hideKeyboardOnTouchOutside = false;

    public SoftKeyboardCatchLayout(Context context) {
        super(context);
    }

    public SoftKeyboardCatchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoftKeyboardCatchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A loaded hot patch for this method replaces the body below through PatchProxy.
        if (PatchProxy.isSupport(new Object[]{new Integer(w), new Integer(h), new Integer(oldw), new Integer(oldh)}, this, quickRedirect, false, 7709, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Integer(w), new Integer(h), new Integer(oldw), new Integer(oldh)}, this, quickRedirect, false, 7709, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE);
            return;
        }
        // Any growth in height after the first layout (oldh 0), e.g. 1200 to 1800, is taken as the
        // keyboard closing. Shrinking, when the keyboard opens, is never reported.
        if (oldh > 0 && h > oldh && (getContext() instanceof KeyboardHiddenListener)) {
            ((KeyboardHiddenListener) getContext()).onKeyboardHidden();
        }
        // The listener callback runs before the superclass sees the new size.
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setHideKeyboardOnTouchOutside(boolean hideKeyboardOnTouchOutside) {
        this.hideKeyboardOnTouchOutside = hideKeyboardOnTouchOutside;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (PatchProxy.isSupport(new Object[]{ev}, this, quickRedirect, false, 7710, new Class[]{MotionEvent.class}, Boolean.TYPE)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[]{ev}, this, quickRedirect, false, 7710, new Class[]{MotionEvent.class}, Boolean.TYPE)).booleanValue();
        }
        // Checked only on the first touch of a gesture, so a move or release never hides the
        // keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = ((Activity)getContext()).getCurrentFocus();
            if (isTouchOutsideEditText(view, ev)) {
                // A null focus view never reaches getWindowToken, since isTouchOutsideEditText
                // returns false for null.
                hideKeyboard(view.getWindowToken());
            }
        }
        // The event is always passed on, so the tap that hides the keyboard still reaches the view
        // under it.
        return super.dispatchTouchEvent(ev);
    }

    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (PatchProxy.isSupport(new Object[]{v, event}, this, quickRedirect, false, 7711, new Class[]{View.class, MotionEvent.class}, Boolean.TYPE)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[]{v, event}, this, quickRedirect, false, 7711, new Class[]{View.class, MotionEvent.class}, Boolean.TYPE)).booleanValue();
        }
        if (hideKeyboardOnTouchOutside && v != null && v instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds are strict: for a field at (100, 400) sized 300 by 80, only 100 < x < 400
            // and 400 < y < 480 count as inside, so a touch exactly on an edge hides the keyboard.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    private void hideKeyboard(IBinder token) {
        if (PatchProxy.isSupport(new Object[]{token}, this, quickRedirect, false, 7712, new Class[]{IBinder.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{token}, this, quickRedirect, false, 7712, new Class[]{IBinder.class}, Void.TYPE);
            return;
        }
        // A view with no window token has nothing to hide from, so the call is skipped.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, 0);
        }
    }


}
