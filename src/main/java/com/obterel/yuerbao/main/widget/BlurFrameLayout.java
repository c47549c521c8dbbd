/*
 * A FrameLayout whose three constructors and dispatchDraw only pass through to the superclass, so
 * it lays out and draws exactly as a plain FrameLayout does.
 */
package com.obterel.yuerbao.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BlurFrameLayout extends FrameLayout {

    public BlurFrameLayout(Context context) {
        super(context);
    }

    public BlurFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
}
