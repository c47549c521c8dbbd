/*
 * Draws a round progress indicator: an outer ring, a white inner ring, a filled centre disc, and a
 * clockwise arc laid over the white ring from twelve o'clock. setProgress checks and stores the
 * value, then posts an invalidate, and onDraw works out every radius again from the current width
 * on each pass. Only the width is read, so the circles fit the view only when it is at least as
 * tall as it is wide.
 */
package com.obterel.yuerbao.tool.time.album.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valsaro.android.utils.UiUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 相册创建 进度条
 */
public class AlbumCreateProgressView extends View {
    /**
     * Set by the Robust patching library; while it is non-null, each method first asks PatchProxy
     * whether a patch claims the call, and if so runs the patch instead of its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private int ringColor = Color.parseColor("#FFDBE0");
    private int highlightColor = 0xFFFFFFFF;
    private int progressColor = Color.parseColor("#B8DEFF");
    private int fillColor = Color.parseColor("#FFAFBB");

    private Paint paint;
    private RectF arcBounds;
    /**
     * The ring thickness in pixels, also used as the spacing unit for every radius in onDraw.
     */
    private int strokeWidth = UiUtils.dip2px(11.0F);

    private int progress;//进度条当前进度
    private int maxProgress = 100;//进度条最大值


    public AlbumCreateProgressView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();

    }

    public AlbumCreateProgressView(Context context) {
        this(context, null);
    }

    public AlbumCreateProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{canvas}, this, changeQuickRedirect, false, 2443)) {
            PatchProxy.accessDispatchVoid(new Object[]{canvas}, this, changeQuickRedirect, false, 2443);
        } else {

            super.onDraw(canvas);
            // Worked example with width 300 and strokeWidth 33: center is 150, the outer ring
            // radius is 117, the white ring and the arc radius are 84, and the filled disc radius
            // is (300 - 165) / 2 = 67.
            int center = getWidth() / 2;
            int radius = center - strokeWidth;
            paint.setColor(ringColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setAntiAlias(true);
            canvas.drawCircle(center, center, radius, paint);


            // The white ring sits one stroke width inside the outer ring, so the two bands touch
            // without overlapping.
            radius = center - strokeWidth * 2;

            paint.setColor(highlightColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setAntiAlias(true);
            canvas.drawCircle(center, center, radius, paint);


            radius = (getWidth() - strokeWidth * 5) / 2;
            // reset clears the stroke width, style and anti-alias set above, which is why the disc
            // and the arc set them again.
            paint.reset();
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            canvas.drawCircle(center, center, radius, paint);


            // At full progress the arc closes the ring.
            if (progress <= maxProgress) {
                // The arc uses the same radius as the white ring, and it is drawn last so it
                // covers that ring.
                radius = center - strokeWidth * 2;
                paint.setStrokeWidth(strokeWidth);
                paint.setColor(progressColor);
                // The bounds object is created on the first draw and updated on every draw.
                if (arcBounds == null) {
                    arcBounds = new RectF();
                }
                arcBounds.set(center - radius, center - radius, center + radius, center + radius);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStyle(Paint.Style.STROKE);
                // Sweep in degrees uses integer maths: progress 25 gives 25 * 360 / 100 = 90, a
                // quarter turn from -90 (top) to the three o'clock position.
                canvas.drawArc(arcBounds,
                        -90, progress * 360 / maxProgress, false, paint);
            }
        }
    }

    /**
     * Synchronized, and it uses postInvalidate rather than invalidate, so it may be called from a
     * worker thread; the redraw happens later on the UI thread.
     */
    public synchronized void setProgress(int progress) {

        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{progress}, this, changeQuickRedirect, false, 2444)) {
            PatchProxy.accessDispatchVoid(new Object[]{progress}, this, changeQuickRedirect, false, 2444);
        } else {

            // A negative value is rejected with an exception and the stored progress is left
            // unchanged.
            if (progress < 0) {
                throw new IllegalArgumentException("progress not less than 0");
            }
            // A value above the maximum is clamped rather than rejected, so 150 is stored as 100
            // and draws a full circle.
            if (progress > maxProgress) {
                progress = maxProgress;
            }
            if (progress <= maxProgress) {
                this.progress = progress;
                postInvalidate();
            }
        }
    }
}
