/*
 * Draws a bitmap with a blurred shadow behind it. The constructor builds an alpha-only shadow
 * bitmap once, and each draw paints that shadow into the drawable's current bounds before drawing
 * the bitmap itself. Width and height come from the bitmap's intrinsic size, and a flag turns the
 * shadow on or off and triggers a redraw.
 */
package com.valsaro.android.image.filtershow.views.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

public class BlurShadowDrawable extends BitmapDrawable implements ShadowBounds {

    private float offsetX = 0;
    private float offsetY = 0;
    boolean shadowEnabled = true;
    Rect shadowBounds = new Rect();
    /**
     * An OUTER blur with radius 5 spreads the shadow only outside the bitmap's opaque edge, so the
     * area under the bitmap stays clear.
     */
    BlurMaskFilter blurFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.OUTER);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Bitmap shadowBitmap;

    public BlurShadowDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);

        paint.setMaskFilter(blurFilter);

        int[] offset = new int[2];
        shadowBitmap = getBitmap().extractAlpha(paint, offset);
    }

    @Override
    public boolean fitsWithin(RectF rect) {
        // Compares the rect against the drawable's size.
        return rect.width() >= getWidth() && rect.height() >= getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        if (shadowEnabled) {
            // This rect is reused, so drawing allocates nothing per frame.
            copyBounds(shadowBounds);
            canvas.drawBitmap(shadowBitmap, null, shadowBounds, null);
        }
        super.draw(canvas);
    }

    @Override
    public float getWidth() {
        return getIntrinsicWidth();
    }

    @Override
    public float getHeight() {
        return getIntrinsicHeight();
    }

    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
        invalidateSelf();
    }

    @Override
    public void setOffset(float x, float y) {
        this.offsetX = x;
        this.offsetY = y;
    }
}
