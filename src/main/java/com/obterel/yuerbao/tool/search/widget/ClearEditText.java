/*
 * Text input that shows a clear icon at its right edge while it has focus and holds text, and
 * empties itself when that icon is tapped. Text changes and focus changes both go through
 * setClearIconVisible, which puts either the cached icon or null in the right compound drawable
 * slot. onTouchEvent treats a tap near the right edge as a clear only while a drawable is in that
 * slot.
 */
package com.obterel.yuerbao.tool.search.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obterel.yuerbao.tool.R;
import com.valsaro.android.utils.ScreenUtils;

/* 带Ｘ按钮的输入框 */
public class ClearEditText extends AppCompatEditText implements
        TextWatcher {
    private static final int ICON_PADDING = ScreenUtils.dpToPx(10);
    private static final int ICON_OFFSET_Y = ScreenUtils.dpToPx(0);
    private static final int ICON_TOUCH_SLOP = ScreenUtils.dpToPx(12);

    private Drawable clearIcon;

    public ClearEditText(Context context) {
        super(context);
        initClearIcon();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClearIcon();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClearIcon();
    }

    private void initClearIcon() {
        // Uses a right drawable already set from the layout if there is one, otherwise falls back
        // to the bundled close icon.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.shequ_ic_search_close);
        }
        // The bounds are shifted left by ICON_PADDING, so the icon is drawn 10dp further inward
        // than its slot, because setCompoundDrawables uses the drawable's own bounds as given.
        clearIcon.setBounds(-ICON_PADDING, ICON_OFFSET_Y, clearIcon.getIntrinsicWidth() - ICON_PADDING,
                clearIcon.getIntrinsicHeight() + ICON_OFFSET_Y);
        setCompoundDrawablePadding(ICON_PADDING);

        setClearIconVisible(false);
        addTextChangedListener(this);
        // This call goes through the override below, which wraps the listener with its own icon
        // update.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setClearIconVisible(hasFocus && getText().length() > 0);
            }
        });
    }

    @Override
    public void setOnFocusChangeListener(final OnFocusChangeListener listener) {
        super.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setClearIconVisible(hasFocus && getText().length() > 0);
                if (listener != null) {
                    listener.onFocusChange(v, hasFocus);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // A tap counts if its x is above the start of the whole right padding area, which
                // holds the drawable, minus the slop, and below the inner edge of the plain
                // padding plus the slop. Example: width 300, total right padding 60, plain padding
                // 10 and slop 12 give 228 < x < 302.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight() - ICON_TOUCH_SLOP)
                        && event.getX() < (getWidth() - getPaddingRight() + ICON_TOUCH_SLOP);
                if (touchable) {
                    setText("");
                    // Returns without calling super, so the base EditText never handles this up
                    // event.
                    return false;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An unfocused field keeps its icon state; the focus listener updates the icon when focus
        // arrives.
        if (hasFocus()) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
