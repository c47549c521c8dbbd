package com.obterel.yuerbao.forum.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SoftKeyboardCatchLayout extends RelativeLayout {
    public interface KeyboardListener{
        public void onKeyboardShown();
    }

    public SoftKeyboardCatchLayout(Context context) {
        super(context);
    }

    public SoftKeyboardCatchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoftKeyboardCatchLayout(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Fires only when the height shrinks, and only if the hosting Context implements
        // KeyboardListener. Width changes and growing are ignored. On the first layout oldh is
        // 0, so it does not fire.
        if(h < oldh && getContext() instanceof KeyboardListener){
            ((KeyboardListener)getContext()).onKeyboardShown();
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
