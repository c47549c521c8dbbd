/*
 * Replaces ImageSpan's sizing and drawing so the drawable's vertical centre sits on the middle of
 * the font's ascent-to-descent range. The line grows only as far as the image needs.
 */
package com.valsaro.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image in a line of text, centred on the text's height instead of sitting on the baseline.
 */
public class VerticallyCenteredImageSpan extends ImageSpan {

    public VerticallyCenteredImageSpan(Context context, int drawableRes) {
        super(context, drawableRes);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        android.graphics.Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.descent - pfm.ascent;
            int center = pfm.ascent + fontHeight / 2;
            // With ascent -20, descent 5 and a 40px image, center is -8, so ascent becomes -28 and
            // descent becomes 12.
            fm.ascent = Math.min(pfm.ascent, center - rect.height() / 2);
            fm.descent = Math.max(pfm.descent, center + rect.height() / 2);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        // The width taken on the line is the right edge of the drawable's bounds.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Moves from the baseline to the font's middle, then up by half the image: with ascent
        // -20, descent 5 and a 40px image, the top lands 27px above y.
        int transY = y + (fm.descent + fm.ascent) / 2 - d.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
