/*
 * An EditText that shows a clear icon at its right end while it has focus and holds text, and
 * empties itself when a tap ends over that icon. The icon is stored once in init and shown or
 * hidden by swapping the right compound drawable; onTextChanged and the focus listener decide
 * when. onTouchEvent treats a present right drawable as the sign that the icon is visible. The
 * non-trivial methods first offer their call to the static PatchProxy redirect.
 */
package com.obterel.yuerbao.tool.tool.search.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.utils.DensityUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class ClearEditText extends EditText implements TextWatcher {
    public static ChangeQuickRedirect quickRedirect;
    /**
     * Pixel sizes converted once when the class loads: the icon's vertical offset, the gap that
     * also shifts the icon left, and the extra reach on each side of the tap zone.
     */
    private static final int iconOffsetY = DensityUtils.dp2px(0);
    private static final int iconPadding = DensityUtils.dp2px(10);
    private static final int touchSlop = DensityUtils.dp2px(12);
    private Drawable clearIcon;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 4268)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 4268);
            return;
        }
        // Index 2 is the right drawable, so an icon set in XML is reused; otherwise the default
        // close icon is loaded.
        this.clearIcon = getCompoundDrawables()[2];
        if (this.clearIcon == null) {
            this.clearIcon = getResources().getDrawable(ToolResources.Drawable2.shequ_ic_search_close);
        }
        // Bounds are moved left by iconPadding; setCompoundDrawables uses a drawable's existing
        // bounds, so this must run before the icon is first shown.
        this.clearIcon.setBounds(-iconPadding, iconOffsetY, this.clearIcon.getIntrinsicWidth() - iconPadding, this.clearIcon.getIntrinsicHeight() + iconOffsetY);
        setCompoundDrawablePadding(iconPadding);
        setClearIconVisible(false);
        addTextChangedListener(this);
        // This goes through the override below and gets wrapped, so on each focus change the icon
        // is set both by the wrapper and by this listener.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            public static ChangeQuickRedirect quickRedirect;

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (quickRedirect == null || !PatchProxy.isSupport(new Object[]{v, new Boolean(hasFocus)}, this, quickRedirect, false, 4266)) {
                    ClearEditText.this.setClearIconVisible(hasFocus && ClearEditText.this.getText().length() > 0);
                } else {
                    PatchProxy.accessDispatchVoid(new Object[]{v, new Boolean(hasFocus)}, this, quickRedirect, false, 4266);
                }
            }
        });
    }

    /**
     * Wraps any listener, including null, so the icon follows focus first and the caller's
     * listener runs after it; getOnFocusChangeListener returns the wrapper, not the listener
     * passed in.
     */
    @Override
    public void setOnFocusChangeListener(final OnFocusChangeListener listener) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{listener}, this, quickRedirect, false, 4269)) {
            PatchProxy.accessDispatchVoid(new Object[]{listener}, this, quickRedirect, false, 4269);
        } else {
            super.setOnFocusChangeListener(new OnFocusChangeListener() {
                public static ChangeQuickRedirect quickRedirect;

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (quickRedirect == null || !PatchProxy.isSupport(new Object[]{v, new Boolean(hasFocus)}, this, quickRedirect, false, 4267)) {
                        ClearEditText.this.setClearIconVisible(hasFocus && ClearEditText.this.getText().length() > 0);
                        if (listener != null) {
                            listener.onFocusChange(v, hasFocus);
                        }
                    } else {
                        PatchProxy.accessDispatchVoid(new Object[]{v, new Boolean(hasFocus)}, this, quickRedirect, false, 4267);
                    }
                }
            });
        }
    }

    /**
     * Action 1 is ACTION_UP. A tap counts only when the icon is shown and x lies strictly between
     * width minus total right padding minus touchSlop and width minus right padding plus
     * touchSlop; width 300, total padding 50, padding 10 and slop 24 give the open range 226 to
     * 314.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{event}, this, quickRedirect, false, 4270)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[]{event}, this, quickRedirect, false, 4270)).booleanValue();
        }
        // A tap released on the clear icon (widened by touchSlop) empties the text
        if (event.getAction() != 1 || getCompoundDrawables()[2] == null || event.getX() <= ((float) ((getWidth() - getTotalPaddingRight()) - touchSlop)) || event.getX() >= ((float) ((getWidth() - getPaddingRight()) + touchSlop))) {
            return super.onTouchEvent(event);
        }
        // Clearing fires onTextChanged with empty text, which hides the icon while focused; false
        // is returned, so the event is reported as not handled.
        setText("");
        return false;
    }

    /**
     * Replaces only the right compound drawable and keeps the left, top and bottom ones, so
     * visibility depends on whether that slot holds clearIcon or null.
     */
    private void setClearIconVisible(boolean visible) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{new Boolean(visible)}, this, quickRedirect, false, 4271)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Boolean(visible)}, this, quickRedirect, false, 4271);
            return;
        }
        Drawable right;
        if (visible) {
            right = this.clearIcon;
        } else {
            right = null;
        }
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        if (quickRedirect == null || !PatchProxy.isSupport(new Object[]{s, new Integer(start), new Integer(count), new Integer(after)}, this, quickRedirect, false, 4272)) {
            // Without focus the icon is left as it is; the focus listener sets it when focus
            // returns.
            if (hasFocus()) {
                setClearIconVisible(s.length() > 0);
            }
        } else {
            PatchProxy.accessDispatchVoid(new Object[]{s, new Integer(start), new Integer(count), new Integer(after)}, this, quickRedirect, false, 4272);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
