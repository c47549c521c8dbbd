/*
 * Contract for a drawable that can be sized, positioned, offset and drawn, and asked whether it
 * fits inside a rectangle.
 */
package com.valsaro.android.image.filtershow.views.drawable;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface ShadowBounds {

    boolean fitsWithin(RectF rect);

    void draw(Canvas canvas);

    void setBounds(int left, int top, int right, int bottom);

    void setOffset(float x, float y);

    float getWidth();

    float getHeight();

}
