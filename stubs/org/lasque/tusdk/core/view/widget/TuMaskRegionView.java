/* Stand-in for the TuSDK image SDK (not served). Replaces TuMaskRegionView: the layer over the picture that masks
 * what lies outside the centred region of the picture's ratio and draws the region's edge. */
package org.lasque.tusdk.core.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class TuMaskRegionView extends View {
    private final Paint maskPaint = new Paint();
    private final Paint edgePaint = new Paint();
    private float regionRatio;

    public TuMaskRegionView(Context context) {
        super(context);
        init();
    }

    public TuMaskRegionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        edgePaint.setStyle(Paint.Style.STROKE);
        edgePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setEdgeMaskColor(int color) {
        maskPaint.setColor(color);
        invalidate();
    }

    public void setEdgeSideColor(int color) {
        edgePaint.setColor(color);
        invalidate();
    }

    /** width / height of the region; 0 leaves the whole view open. */
    public void setRegionRatio(float ratio) {
        regionRatio = ratio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (regionRatio <= 0 || w == 0 || h == 0) {
            return;
        }
        float rw = w;
        float rh = w / regionRatio;
        if (rh > h) {
            rh = h;
            rw = h * regionRatio;
        }
        RectF region = new RectF((w - rw) / 2, (h - rh) / 2, (w + rw) / 2, (h + rh) / 2);
        canvas.drawRect(0, 0, w, region.top, maskPaint);
        canvas.drawRect(0, region.bottom, w, h, maskPaint);
        canvas.drawRect(0, region.top, region.left, region.bottom, maskPaint);
        canvas.drawRect(region.right, region.top, w, region.bottom, maskPaint);
        canvas.drawRect(region, edgePaint);
    }
}
