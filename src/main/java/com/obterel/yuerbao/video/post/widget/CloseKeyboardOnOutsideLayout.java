/*
 * Hides the soft keyboard when a touch starts outside the EditText that has focus, without
 * consuming the touch. Each ACTION_DOWN reaching this layout is tested against the screen bounds
 * of the activity's focused view before normal dispatch goes on.
 */
package com.obterel.yuerbao.video.post.widget;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class CloseKeyboardOnOutsideLayout extends RelativeLayout {

    public CloseKeyboardOnOutsideLayout(Context context) {
        super(context);
    }

    public CloseKeyboardOnOutsideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloseKeyboardOnOutsideLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Assumes the layout's context is an Activity; any other context makes this cast fail.
            View v = ((Activity) getContext()).getCurrentFocus();

            if (isTouchOutsideEditText(v, event)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        // The event is always passed on, so the tap still reaches whatever was touched.
        return super.dispatchTouchEvent(event);
    }

    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationOnScreen(l);

            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();

            // The bounds are strict, so a touch exactly on an edge counts as outside. Raw
            // coordinates are used because the view's location is measured on screen.
            return !(event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom);
        }
        return false;
    }

    private void hideKeyboard(IBinder binder) {
        // Hide keyboard
        if (binder != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(binder, 0);
        }
    }
}
