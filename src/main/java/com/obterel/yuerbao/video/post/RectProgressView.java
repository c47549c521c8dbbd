/*
 * Draws a translucent rectangle from the top of the view down over the part not yet done, so the
 * covered area shrinks as progress rises; setProgress stores a fraction of max and redraws, and
 * onDraw turns it into the rectangle's height.
 */
package com.obterel.yuerbao.video.post;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RectProgressView extends View {
    private int max = 100;
    private float progress;
    private Paint paint;

    public RectProgressView(Context context) {
        super(context);
    }

    public RectProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        // Divides by the max set at this moment, and setMax does not rescale a stored value, so
        // set max first; e.g. max 100 and progress 25 give 0.25, covering the top 75% of the
        // height.
        this.progress = progress / (max * 1f);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No constructor creates the paint, so it is made on the first draw.
        if (paint == null) {
            paint = new Paint();
            paint.setColor(Color.parseColor("#80000000"));
        }
        if (getHeight() == 0) {
            return;
        }
        canvas.drawRect(0, 0, getWidth(), getHeight() * (1 - progress), paint);
    }

}
