/*
 * Draws an emotion bitmap inline with text. It reports the bitmap's width to layout and centres
 * the bitmap vertically within the line.
 */
package com.obterel.yuerbao.time.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class EmotionSpan extends ImageSpan {

    public EmotionSpan(Context context, Bitmap b) {
        // The span keeps the application context, so it holds no reference to an activity.
        super(context.getApplicationContext(), b);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            // Splits the drawable's height around the baseline. With drHeight 60 and fontHeight
            // 40, top is 20 and bottom is 40, so the line reserves 40 above the baseline and 20
            // below.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;
            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        // Shifts the drawable down by half the spare space between the line's top and bottom,
        // which centres it vertically.
        canvas.translate(x, top + (bottom - top - d.getBounds().bottom) / 2);
        d.draw(canvas);
        canvas.restore();
    }
}
