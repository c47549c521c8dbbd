/*
 * Draws one bitmap through a Matrix and lets the user drag, pinch-zoom and rotate it inside the
 * view. onTouchEvent routes down, move, up and second-pointer events to handlers that share two
 * TouchPoints, a gesture mode (1 drag, 2 zoom/rotate, 0 idle) and two matrices. matrix is what
 * onDraw uses; savedMatrix is the committed state that each zoom/rotate move restarts from. On
 * release the image is snapped back so it still covers the view, or refitted if shrunk too far,
 * and listeners hear of drag start, hover, drop position and the first change in a gesture.
 */
package com.obterel.yuerbao.time.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class PuzzlePieceView extends View {
    /**
     * Holds the pointer id and positions of one finger; x and y follow the gesture as it moves.
     */
    private static class TouchPoint {
        float x, y, lastX, lastY, pointerId;
    }

    /**
     * Bitmap-space rectangle (0, 0, width, height), set by fitToView and mapped through matrix to
     * find where the image is drawn.
     */
    RectF bounds;
    /**
     * Image rectangle right after fitting; its larger side is the minimum a release or zoom-out
     * accepts before refitting.
     */
    RectF mappedBounds;
    private Matrix matrix;
    private Matrix savedMatrix;
    private TouchPoint downPoint;
    private TouchPoint secondPoint;
    /**
     * Finger distance when the second pointer went down; zoomAndRotate divides the current
     * distance by it.
     */
    private float initialSpan;
    private int gestureMode = 1;
    /**
     * Angle in degrees between the two pointers at pinch start, subtracted from the current angle
     * to get the rotation.
     */
    private float startAngle = 0f;
    /**
     * moved and scaled are reset on each ACTION_DOWN: moved marks a drag past touch slop or any
     * pinch move, and scaled marks that a pinch actually scaled.
     */
    private boolean moved = false;
    private boolean scaled = false;

    private Bitmap srcBitmap;

    public PuzzlePieceView(Context context) {
        super(context);
        initMatrices();
    }

    /**
     * Replacing the bitmap refits it via resetPiece, discarding any earlier pan, zoom or rotation.
     */
    public void setBitmap(Bitmap bitmap) {
        this.srcBitmap = bitmap;
        resetPiece();
    }

    public Bitmap getSrcBitmap() {
        return srcBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (srcBitmap != null) {
            canvas.save();
            canvas.drawBitmap(srcBitmap, matrix, null);
            canvas.restore();
        }
    }

    /**
     * When false, onTouchEvent skips gesture handling and leaves events to the default View
     * behaviour.
     */
    private boolean touchable = true;

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onPointerDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                onPointerMove(event);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onPointerUp(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onSecondPointerDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondPointerUp(event);
                break;
            default:
                break;
        }
        // Events are consumed only once a drag or pinch has happened; until then the default View
        // handling sees them, which lets a plain tap reach a click listener.
        if (scaled || moved) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    private void onPointerDown(final MotionEvent event) {
        if (downPoint == null) {
            downPoint = new TouchPoint();
        }
        // Flags start false so a new touch counts as a possible tap until it moves past the slop.
        moved = false;
        scaled = false;
        gestureMode = 1; // drag
        downPoint.x = event.getX();
        downPoint.y = event.getY();
        downPoint.lastX = event.getX();
        downPoint.lastX = event.getY();
        final int actionIndex = event.getActionIndex();
        // The id lets removePointer match this finger when it lifts.
        downPoint.pointerId = event.getPointerId(actionIndex);
    }

    private void onPointerMove(final MotionEvent event) {
        if (gestureMode == 1) { // drag
            dragPiece(event);
        } else if (gestureMode == 2) { // zoom/rot
            zoomAndRotate(event);
        }
    }

    private void onPointerUp(MotionEvent event) {
        // Mode 0 stops further moves from dragging or scaling until the next down.
        gestureMode = 0;
        // check if we need to reposition content
        RectF mappedBounds = new RectF();
        // Maps the bitmap rectangle through the current matrix to see where the image lies in view
        // coordinates after the gesture.
        matrix.mapRect(mappedBounds, bounds);
        RectF mappedCell = this.mappedBounds;
        // If the image is still at least as large as its fitted size, edges are pulled in so no
        // gap shows. In a 300 px wide view, an image with its left edge at 20 gets dx = -20, and
        // one with its right edge at 280 gets dx = 20. Otherwise the image was shrunk below the
        // fitted size and is refitted.
        if (Math.max(mappedBounds.width(), mappedBounds.height()) >= Math.max(mappedCell.width(), mappedCell.height())) {
            // keep the content area fully covered
            float dx = 0;
            if (mappedBounds.left > 0) {
                dx = -mappedBounds.left;
            } else if (mappedBounds.right < getWidth()) {
                dx = getWidth() - mappedBounds.right;
            }
            float dy = 0;
            if (mappedBounds.top > 0) {
                dy = -mappedBounds.top;
            } else if (mappedBounds.bottom < getHeight()) {
                dy = getHeight() - mappedBounds.bottom;
            }
            matrix.postTranslate(dx, dy);
            // Commits the snapped position so the next pinch starts from it.
            savedMatrix.set(matrix);
            invalidate();
        } else {
            fitToView();
            invalidate();
        }
        // A drop after a pinch does not swap; the drop point is passed in this view's own
        // coordinates.
        if (!scaled) {
            if (moveListener != null) {
                int actionIndex = event.getActionIndex();
                moveListener.onPieceSwap(this, event.getX(actionIndex), event.getY(actionIndex));
            }
        }
        // Clears whichever TouchPoint matches the lifted pointer, so the next down starts fresh.
        removePointer(event);
    }

    private void onSecondPointerDown(MotionEvent event) {
        // Only a drag in progress becomes a pinch; a pointer going down in any other mode changes
        // nothing.
        if (gestureMode == 1) {
            gestureMode = 2; // zoom
            if (secondPoint == null) {
                secondPoint = new TouchPoint();
            }
            int index = event.getActionIndex();
            secondPoint.x = event.getX(index);
            secondPoint.y = event.getY(index);
            secondPoint.lastX = secondPoint.x;
            secondPoint.lastY = secondPoint.y;
            secondPoint.pointerId = event.getPointerId(index);
            float dx = downPoint.x - secondPoint.x;
            float dy = downPoint.y - secondPoint.y;
            // The span uses downPoint as last updated by dragging, and later moves compute their
            // scale against it.
            initialSpan = (float) Math.sqrt(dx * dx + dy * dy);
            startAngle = getRotationAngle(event);
        }
    }

    /**
     * Angle of the line from pointer 1 to pointer 0 in degrees, between -180 and 180 as atan2
     * gives; the event needs at least two pointers.
     */
    private float getRotationAngle(MotionEvent ev) {
        double deltaX = (ev.getX(0) - ev.getX(1));
        double deltaY = (ev.getY(0) - ev.getY(1));
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    private void onSecondPointerUp(MotionEvent event) {
        // Lifting either finger of a pinch ends the gesture: the remaining finger neither drags
        // nor scales, and the current transform is committed.
        gestureMode = 0;
        savedMatrix.set(matrix);
        removePointer(event);
    }

    private void removePointer(MotionEvent event) {
        int actionIndex = event.getActionIndex();
        int pointerId = event.getPointerId(actionIndex);
        if (downPoint != null) {
            if (pointerId == downPoint.pointerId) {
                downPoint = null;
            }
        }
        if (secondPoint != null) {
            if (pointerId == secondPoint.pointerId) {
                secondPoint = null;
            }
        }
    }

    /**
     * Minimum travel in pixels before a drag counts, read once when the view is constructed.
     */
    int touchSlop = ViewConfiguration.getTouchSlop();

    private void dragPiece(final MotionEvent event) {
        // The offset is measured from downPoint, which moves to the current position after each
        // applied step, so each step is incremental.
        final float dx = event.getX() - downPoint.x;
        final float dy = event.getY() - downPoint.y;
        final float distanceSq = dx * dx + dy * dy;
        // Compared squared to avoid a square root. With a slop of 8, a step of (5,5) gives 50 < 64
        // and is skipped, while (6,6) gives 72 and moves the image. Skipped steps add up because
        // downPoint stays put.
        if (distanceSq < touchSlop * touchSlop) {
            // too small, skip
        } else {
            // The first step past the slop fires onDragStart and onChanged once per gesture.
            if (!moved) {
                moved = true;
                if (moveListener != null) {
                    moveListener.onDragStart(this, event.getX(), event.getY());
                }
                if (changedListener != null) {
                    changedListener.onChanged();
                }
            }
            if (moveListener != null) {
                moveListener.onPieceHover(this, event.getX(), event.getY());
            }
            // move the bitmap by the drag offset
            matrix.postTranslate(dx, dy);
            // Keeping savedMatrix in step lets a pinch that follows the drag start from the
            // dragged position.
            savedMatrix.set(matrix);
            invalidate();

            downPoint.x = event.getX();
            downPoint.y = event.getY();
        }
    }

    private void zoomAndRotate(MotionEvent ev) {
        float span = spacing(ev);
        // Scale is relative to the pinch start: an initial span of 200 px and a current span of
        // 300 px give 1.5.
        float scale = span / initialSpan;

        downPoint.x = ev.getX(0);
        downPoint.y = ev.getY(0);
        secondPoint.x = ev.getX(1);
        secondPoint.y = ev.getY(1);
        PointF midPoint = midpoint(ev);
        float deltaAngle = getRotationAngle(ev) - startAngle;
        // Each move rebuilds the transform from savedMatrix, so scale and rotation do not compound
        // across move events.
        matrix.set(savedMatrix);
        // Scales of 0.04 or less are ignored so the image cannot collapse to almost nothing.
        if (scale > 0.04f) {
            matrix.postScale(scale, scale, midPoint.x, midPoint.y);
            if (!scaled) {
                if (changedListener != null) {
                    changedListener.onChanged();
                }
                scaled = true;
            }
        }
        // Angles within half a degree of the start are dropped so a pure pinch does not jitter.
        if (Math.abs(deltaAngle) > 0.5) {
            matrix.postRotate(deltaAngle, midPoint.x, midPoint.y);
        }
        // Marks the gesture as handled so onTouchEvent consumes the rest of it.
        moved = true;

        invalidate();
    }

    /**
     * Zooms by 10% per call around the view centre: 1.1 grows and 0.9 shrinks. Growing needs no
     * check, while shrinking applies the same cover-or-refit rule as a released gesture. The
     * result is committed to savedMatrix.
     */
    public void zoom(boolean larger) {
        float scale = larger ? 1.1f : 0.9f;
        // scale the matrix and invalidate view
        final PointF midPoint = new PointF(getWidth() / 2, getHeight() / 2);
        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
        if (!larger) {
            // check if the drawn bounds still cover the whole cell
            RectF mappedBounds = new RectF();
            matrix.mapRect(mappedBounds, bounds);
            RectF mappedCell = this.mappedBounds;
            if (Math.max(mappedBounds.width(), mappedBounds.height()) >= Math.max(mappedCell.width(), mappedCell.height())) {
                // keep the content area fully covered
                float dx = 0;
                if (mappedBounds.left > 0) {
                    dx = -mappedBounds.left;
                } else if (mappedBounds.right < getWidth()) {
                    dx = getWidth() - mappedBounds.right;
                }
                float dy = 0;
                if (mappedBounds.top > 0) {
                    dy = -mappedBounds.top;
                } else if (mappedBounds.bottom < getHeight()) {
                    dy = getHeight() - mappedBounds.bottom;
                }
                matrix.postTranslate(dx, dy);
            } else {
                fitToView();
            }
        }
        savedMatrix.set(matrix);
        invalidate();
    }

    /**
     * Midpoint of pointers 0 and 1 in view coordinates; scale and rotation pivot on it.
     */
    private PointF midpoint(MotionEvent ev) {
        float x = (ev.getX(0) + ev.getX(1)) / 2;
        float y = (ev.getY(0) + ev.getY(1)) / 2;
        return new PointF(x, y);
    }

    private float spacing(MotionEvent ev) {
        float dx = ev.getX(1) - ev.getX(0);
        float dy = ev.getY(1) - ev.getY(0);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Clears scaled so a later drop can swap again, then refits.
     */
    public void resetPiece() {
        scaled = false;
        fitToView();
        invalidate();
    }

    /**
     * Drops the bitmap reference only; nothing here redraws the view.
     */
    public void clearBitmap() {
        srcBitmap = null;
    }

    private void initMatrices() {
        this.matrix = new Matrix();
        this.savedMatrix = new Matrix();
    }

    /**
     * Resets both matrices, then scales uniformly so the bitmap covers the view's layout-param
     * size from the top-left corner, with any overflow to the right or bottom. getLayoutParams()
     * must already hold explicit width and height.
     */
    public void fitToView() {
        matrix.reset();
        savedMatrix.reset();
        if (srcBitmap != null) {
            int screenWidth = getLayoutParams().width;
            int screenHeight = getLayoutParams().height;
            int imageWidth = srcBitmap.getWidth();
            int imageHeight = srcBitmap.getHeight();
            int[] fitSize = computeFitSize(imageWidth, imageHeight, screenWidth, screenHeight);
            // Width and height share one factor, so the ratio of fitted to original width gives
            // it.
            float scale = 1.0f * fitSize[0] / imageWidth;
            matrix.postScale(scale, scale);
            savedMatrix.set(matrix);
            bounds = new RectF(0, 0, imageWidth, imageHeight);

            mappedBounds = new RectF();
            matrix.mapRect(mappedBounds, bounds);
        }
    }

    /**
     * Returns the covering size by scaling with the larger of the two ratios. For a 1000x500 image
     * in a 300x300 cell the ratios are 0.3 and 0.6, so the result is 600x300 and the image
     * overflows to the right. Adding 0.5 before truncation rounds to the nearest pixel.
     */
    private int[] computeFitSize(int imageWidth, int imageHeight, int finalWidth, int finalHeight) {
        int[] dimens = new int[2];

        float widthRatio = finalWidth * 1.0f / imageWidth;
        float heightRatio = finalHeight * 1.0f / imageHeight;
        if (widthRatio > heightRatio) {   // width ratio is larger: fill the width, height overflows
            dimens[0] = finalWidth;
            dimens[1] = (int) (widthRatio * imageHeight + 0.5);
        } else {
            dimens[0] = (int) (imageWidth * heightRatio + 0.5);
            dimens[1] = finalHeight;
        }
        return dimens;
    }

    /**
     * Positions are in this piece's own coordinates. onPieceHover fires on every drag step past
     * the slop, and onPieceSwap on release unless the gesture scaled.
     */
    public interface PieceMoveListener {
        void onDragStart(PuzzlePieceView draggedPiece, float x, float y);

        void onPieceSwap(PuzzlePieceView draggedPiece, float x, float y);

        void onPieceHover(PuzzlePieceView draggedPiece, float x, float y);
    }

    public PieceMoveListener moveListener;

    public void setOnMoveListener(final PieceMoveListener listener) {
        this.moveListener = listener;
    }

    /**
     * Fired when a drag first passes the slop and when a gesture first scales.
     */
    public interface PieceChangedListener {
        void onChanged();
    }

    private PieceChangedListener changedListener;

    public void setOnChangedListener(final PieceChangedListener listener) {
        this.changedListener = listener;
    }
}
