/*
 * Draws a filled, nearly opaque white disc under the round progress drawing of RoundProgressBar.
 * Every constructor builds the single Paint that each draw reuses, so onDraw creates no objects.
 * onDraw paints the disc first and then calls super.onDraw, so the parent's drawing lands on top
 * of it. initPaint and onDraw first offer the call to PatchProxy when changeQuickRedirect is set,
 * and skip their own body if PatchProxy takes it.
 */
package com.valsaro.android.audio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.widget.RoundProgressBar;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class AudioRoundProgressBar extends RoundProgressBar {
    public static ChangeQuickRedirect changeQuickRedirect;
    private Paint paint;

    public AudioRoundProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public AudioRoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public AudioRoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2568)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2568);
            return;
        }
        paint = new Paint();
        // The string is in #AARRGGBB form: alpha E6 (230 of 255) over pure white.
        paint.setColor(Color.parseColor("#E6FFFFFF"));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);// 设置画笔的锯齿效果
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{canvas}, this, changeQuickRedirect, false, 2569)) {
            PatchProxy.accessDispatchVoid(new Object[]{canvas}, this, changeQuickRedirect, false, 2569);
            return;
        }
        // Center and radius both come from the width, which assumes a square view; a 100px-wide
        // view at 3x density gives center (50, 50) and radius 50 - 6 = 44, leaving a 2dp margin.
        int r = getWidth() / 2;
        canvas.drawCircle(r, r, r - AndroidUtils.dp2px(2.0F), paint);
        super.onDraw(canvas);
    }
}
