/*
 * Holds one sticker as an axis-aligned box in overlay coordinates, plus a rotation about the box's
 * center that is applied only when drawing. Hit tests turn the touch point back by that rotation
 * and compare it with the unrotated box and handle positions. setup must run first, because move
 * and rotateAndScale write to the sticker. After that, syncSticker copies every change to the
 * sticker.
 */
package com.valsaro.android.image.filtershow.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.valsaro.android.image.filtershow.util.FilterImageUtils;
import com.valsaro.android.image.filtershow.views.drawable.StickerDrawable;
import com.valsaro.android.image.sticker.model.Sticker;

/**
 * One sticker on the DrawableOverlay: its box (kept in the sticker's bounds) and its rotation in degrees
 * (kept in the sticker's scale). When selected it shows a frame with a delete handle at the top-left and a
 * rotate-and-resize handle at the bottom-right (mirrored when leftOrRight is set).
 */
public class HighlightView {
    public interface OnDeleteListener {
        void onDelete();
    }

    /**
     * Smallest box width in pixels that rotateAndScale allows; the height follows from the aspect
     * ratio.
     */
    private static final float MIN_SIZE = 40f;

    private final DrawableOverlay parent;
    private final StickerDrawable drawable;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp in pixels; the hit area is 1.5 times this.
     */
    private final float handleRadius;
    private Sticker sticker;
    private RectF rect = new RectF();
    private float rotation;
    private boolean selected;
    private boolean leftOrRight;
    private OnDeleteListener onDeleteListener;

    public HighlightView(DrawableOverlay parent, int styleId, StickerDrawable drawable) {
        this.parent = parent;
        this.drawable = drawable;
        float density = parent.getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.parseColor("#ff4965"));
    }

    public void setLeftOrRight(boolean leftOrRight) {
        this.leftOrRight = leftOrRight;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        onDeleteListener = listener;
    }

    public void setup(Sticker sticker, RectF rect, float rotation) {
        this.sticker = sticker;
        // The box is copied, so later changes to the caller's rect don't move the sticker.
        this.rect = new RectF(rect);
        this.rotation = rotation;
        syncSticker();
    }

    private void syncSticker() {
        // A fresh copy is made each time, so the sticker never shares the mutable rect this view
        // keeps editing.
        sticker.setBounds(new RectF(rect));
        sticker.setScale(rotation);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void draw(Canvas canvas) {
        // Rotating about the center inside save and restoreToCount turns the picture, frame and
        // handles together, without affecting stickers drawn after this one.
        int save = canvas.save();
        canvas.rotate(rotation, rect.centerX(), rect.centerY());
        drawable.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        drawable.draw(canvas);
        if (selected) {
            canvas.drawRect(rect, framePaint);
            float[] delete = deleteHandle();
            float[] resize = resizeHandle();
            canvas.drawCircle(delete[0], delete[1], handleRadius, handlePaint);
            canvas.drawCircle(resize[0], resize[1], handleRadius, handlePaint);
        }
        canvas.restoreToCount(save);
    }

    private float[] deleteHandle() {
        return new float[]{leftOrRight ? rect.right : rect.left, rect.top};
    }

    private float[] resizeHandle() {
        return new float[]{leftOrRight ? rect.left : rect.right, rect.bottom};
    }

    /** The point in the box's own (unrotated) frame. */
    private float[] unrotate(float x, float y) {
        Matrix matrix = new Matrix();
        matrix.setRotate(-rotation, rect.centerX(), rect.centerY());
        float[] point = {x, y};
        matrix.mapPoints(point);
        return point;
    }

    private boolean near(float[] handle, float[] point) {
        // The 1.5 factor gives an 18 dp touch radius around each 12 dp circle.
        return FilterImageUtils.distanceBetween(handle, point) <= handleRadius * 1.5f;
    }

    public boolean hitsDelete(float x, float y) {
        // Unselected views report no handle hits, since their handles aren't drawn.
        return selected && near(deleteHandle(), unrotate(x, y));
    }

    public boolean hitsResize(float x, float y) {
        return selected && near(resizeHandle(), unrotate(x, y));
    }

    public boolean contains(float x, float y) {
        float[] point = unrotate(x, y);
        return rect.contains(point[0], point[1]);
    }

    public void delete() {
        if (onDeleteListener != null) {
            onDeleteListener.onDelete();
        }
    }

    public void move(float dx, float dy) {
        rect.offset(dx, dy);
        syncSticker();
    }

    /** Turns and sizes the box about its center so that its corner follows the finger from (x0,y0) to (x1,y1). */
    public void rotateAndScale(float x0, float y0, float x1, float y1) {
        float cx = rect.centerX();
        float cy = rect.centerY();
        double before = FilterImageUtils.distanceBetweenPoints(cx, cy, x0, y0);
        double after = FilterImageUtils.distanceBetweenPoints(cx, cy, x1, y1);
        // Skipped when the finger started exactly on the center, which would divide by zero.
        if (before > 0) {
            // Example: with a 200×100 box and the finger going from 100 to 150 px from the center,
            // the scale is 1.5 and the box becomes 300×150 with the same center.
            float scale = (float) (after / before);
            // The minimum clamps the width, and the height keeps the box's width-to-height ratio,
            // so a 2:1 box never shrinks below 40×20.
            float halfWidth = Math.max(MIN_SIZE, rect.width() * scale) / 2;
            float halfHeight = halfWidth * rect.height() / rect.width();
            rect.set(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
        }
        // This is the change in the finger's angle around the center. Crossing the ±180° line adds
        // a full 360, which draws the same.
        rotation += (float) (Math.toDegrees(Math.atan2(y1 - cy, x1 - cx)) - Math.toDegrees(Math.atan2(y0 - cy, x0 - cx)));
        syncSticker();
    }
}
