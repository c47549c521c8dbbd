/*
 * Stacks a GestureCropImageView and a private overlay, both at full size, with the overlay on top.
 * The image view's crop-rect listener invalidates the overlay each time the frame is recomputed.
 * The overlay reads the live crop rect on every draw, so the two stay in step.
 */
package com.valsaro.android.image.crop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The crop screen's view: the picture (child 0) under an overlay (child 1) that dims all but the frame.
 */
public class CropView extends FrameLayout {
    private final GestureCropImageView cropImageView;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cropImageView = new GestureCropImageView(context);
        final OverlayView overlayView = new OverlayView(context, cropImageView);
        // Runs after every frame recompute, whether it comes from a size change, a ratio change or
        // a newly laid-out picture.
        cropImageView.setCropRectListener(new Runnable() {
            @Override
            public void run() {
                overlayView.invalidate();
            }
        });
        addView(cropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GestureCropImageView getCropImageView() {
        return cropImageView;
    }

    private static class OverlayView extends View {
        private final GestureCropImageView imageView;
        private final Paint dimPaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        OverlayView(Context context, GestureCropImageView imageView) {
            super(context);
            this.imageView = imageView;
            // About 55% black (0x8C is 140 of 255) over the area outside the frame.
            dimPaint.setColor(Color.argb(0x8C, 0, 0, 0));
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setColor(Color.WHITE);
            // Two density-independent pixels wide.
            framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            RectF frame = imageView.getCropRect();
            // Before the image view has a content area the frame is empty, and nothing is drawn.
            if (frame.isEmpty()) {
                return;
            }
            path.reset();
            // Even-odd fill turns the frame rect into a hole in the full-view rect, so only the
            // area outside the frame is dimmed.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            path.addRect(frame, Path.Direction.CW);
            canvas.drawPath(path, dimPaint);
            canvas.drawRect(frame, framePaint);
        }
    }
}
