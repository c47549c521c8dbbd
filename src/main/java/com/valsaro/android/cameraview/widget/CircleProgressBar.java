/*
 * Draws a progress value clamped to 0..100 as a clockwise sweep from twelve o'clock, either
 * stroked or filled depending on fill mode. Each setter stores its value and redraws, while
 * setSize asks for a new layout because it changes the measured size.
 */
package com.valsaro.android.cameraview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round download progress (0..100): a ring, or a filled pie in fill mode, over an optional grey disc.
 */
public class CircleProgressBar extends View {
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    /**
     * Stroke width in pixels, also used to inset the ring in stroke mode.
     */
    private int progressWidth = 4;
    /**
     * Stays zero until setSize is called, and then measuring is left to View.
     */
    private int width;
    private int height;
    private boolean fillMode;
    private boolean circleBackgroundEnabled;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setColor(Color.WHITE);
        backgroundPaint.setColor(Color.argb(0x66, 0, 0, 0));
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, so 150 draws a full circle and -5 draws nothing.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setProgressWidth(int progressWidth) {
        this.progressWidth = progressWidth;
        invalidate();
    }

    /** The size of the circle, in pixels. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        requestLayout();
    }

    public void setFillMode(boolean fillMode) {
        this.fillMode = fillMode;
        invalidate();
    }

    /** Progress is drawn at each value as it arrives, animated or not. */
    public void setAnimated(boolean animated) {
    }

    public void setCircleBackgroundEnabled(boolean enabled) {
        this.circleBackgroundEnabled = enabled;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (width > 0 && height > 0) {
            // resolveSize takes an exact parent size as given and caps the requested size at an
            // at-most limit.
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In stroke mode the oval shrinks by half the stroke so the ring is not cut at the view's
        // edges; with width 4 it sits 2 px in.
        float inset = fillMode ? 0 : progressWidth / 2f;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (circleBackgroundEnabled) {
            canvas.drawOval(oval, backgroundPaint);
        }
        progressPaint.setStyle(fillMode ? Paint.Style.FILL : Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressWidth);
        // useCenter follows fill mode, which gives a pie slice instead of an arc; progress 25
        // sweeps 90 degrees from the top.
        canvas.drawArc(oval, -90, 360f * progress / 100, fillMode, progressPaint);
    }
}
