/*
 * Keeps a crop frame centred in the padded area, plus a picture matrix that changes with drag and
 * pinch. updateCropRect rebuilds the frame on size, ratio or layout changes, notifies the listener
 * and refits the picture. onImageLaidOut also resets the matrix so the picture centre-crops the
 * frame, and lifting or cancelling a gesture refits it. cropAndSaveImage snapshots its inputs on
 * the calling thread, then renders and writes the crop on an AsyncTask.
 */
package com.valsaro.android.image.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.valsaro.android.image.crop.callback.CropCallback;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The picture under a crop frame of a fixed aspect ratio: dragged and pinched by the user, always kept
 * covering the frame, and cut out to the output uri on cropAndSaveImage.
 */
public class GestureCropImageView extends TransformImageView {
    /**
     * In view coordinates; getCropRect hands out this very object, which the overlay reads on each
     * draw.
     */
    private final RectF cropRect = new RectF();
    private float targetAspectRatio;
    /**
     * Limits on the saved image's width and height in pixels; 0 or less means no limit.
     */
    private int maxResultImageSizeX;
    private int maxResultImageSizeY;
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;
    private Runnable cropRectListener;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                postScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setMaxResultImageSizeX(int maxResultImageSizeX) {
        this.maxResultImageSizeX = maxResultImageSizeX;
    }

    public void setMaxResultImageSizeY(int maxResultImageSizeY) {
        this.maxResultImageSizeY = maxResultImageSizeY;
    }

    /** Width / height of the frame; 0 or less takes the picture's own ratio. */
    public void setTargetAspectRatio(float targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
        updateCropRect();
    }

    public RectF getCropRect() {
        return cropRect;
    }

    void setCropRectListener(Runnable listener) {
        cropRectListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCropRect();
    }

    private void updateCropRect() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float ratio = targetAspectRatio;
        if (ratio <= 0) {
            // Without a ratio the frame takes the picture's ratio, or is square when there is no
            // picture yet.
            ratio = bitmap != null ? (float) bitmap.getWidth() / bitmap.getHeight() : 1f;
        }
        // Picks the widest frame of this ratio that fits. In a 1080x1920 area, ratio 1 gives
        // 1080x1080 placed 420 px down, and 16/9 gives 1080x607.5.
        float frameWidth = Math.min(width, height * ratio);
        float frameHeight = frameWidth / ratio;
        float left = getPaddingLeft() + (width - frameWidth) / 2;
        float top = getPaddingTop() + (height - frameHeight) / 2;
        cropRect.set(left, top, left + frameWidth, top + frameHeight);
        if (cropRectListener != null) {
            cropRectListener.run();
        }
        if (bitmap != null) {
            fitImageToCropBounds();
        }
    }

    @Override
    protected void onImageLaidOut() {
        updateCropRect();
        if (bitmap != null && !cropRect.isEmpty()) {
            // Centre-crop: a 4000x3000 picture in a 1080x1080 frame takes max(0.27, 0.36) = 0.36,
            // which shows 1440x1080 with 180 px cut off by the frame on each side.
            float scale = Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
            currentMatrix.reset();
            currentMatrix.postScale(scale, scale);
            currentMatrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * scale / 2,
                    cropRect.centerY() - bitmap.getHeight() * scale / 2);
        }
        setImageMatrix(currentMatrix);
    }

    /** Scales the picture up until it covers the frame, then moves it so it leaves no gap. */
    public void fitImageToCropBounds() {
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        RectF image = getImageRect();
        // Only ever enlarges. A 900x1200 image rect over a 1080x1080 frame scales by 1.2 about its
        // centre, while a picture that already covers the frame keeps its zoom.
        float scale = Math.max(cropRect.width() / image.width(), cropRect.height() / image.height());
        if (scale > 1f) {
            currentMatrix.postScale(scale, scale, image.centerX(), image.centerY());
            image = getImageRect();
        }
        float dx = 0;
        float dy = 0;
        // Once the picture covers the frame, a gap can open on only one side per axis; an image
        // left edge at 50 with the frame at 0 moves the picture by -50.
        if (image.left > cropRect.left) {
            dx = cropRect.left - image.left;
        } else if (image.right < cropRect.right) {
            dx = cropRect.right - image.right;
        }
        if (image.top > cropRect.top) {
            dy = cropRect.top - image.top;
        } else if (image.bottom < cropRect.bottom) {
            dy = cropRect.bottom - image.bottom;
        }
        currentMatrix.postTranslate(dx, dy);
        setImageMatrix(currentMatrix);
    }

    /** Drops the picture, ready for the next one. */
    public void reset() {
        cancelAnimations();
        bitmap = null;
        currentMatrix.reset();
        setImageDrawable(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a picture the touch is not consumed.
        if (bitmap == null) {
            return false;
        }
        // The detector sees every event, so pinches are tracked even while the switch below
        // handles drags.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only with one finger and no pinch running. The last position is still
                // updated, so the picture does not jump when a drag resumes.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    postTranslate(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, tracking moves to one still down so the next move causes no
                // jump; if index 0 lifts, tracking switches to index 1, otherwise to index 0.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A gesture can leave gaps around the frame, and this refit at its end closes
                // them.
                fitImageToCropBounds();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Cuts the framed part out at the picture's own resolution (no larger than the maximum result
     * size), writes it to the output uri and reports its offset in the picture and its size.
     */
    public void cropAndSaveImage(final Bitmap.CompressFormat format, final int quality, final CropCallback callback) {
        if (bitmap == null || outputUri == null || cropRect.isEmpty()) {
            callback.onCropFailure(new IllegalStateException("No image to crop"));
            return;
        }
        final Bitmap source = bitmap;
        // Copies of the matrix and frame, and the bitmap reference, are taken now, so later
        // changes to them do not alter the crop being saved.
        final Matrix matrix = new Matrix(currentMatrix);
        final float currentScale = getCurrentScale();
        final RectF frame = new RectF(cropRect);
        final String outputPath = outputUri.getPath();
        new AsyncTask<Void, Void, Object>() {
            private int offsetX;
            private int offsetY;

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // Output uses the picture's own resolution by undoing the on-screen scale,
                    // capped per axis. If getCurrentScale gives 0.36, a 1080 px frame yields 3000
                    // px, and a limit of 2048 lowers outScale to about 1.9.
                    float outScale = 1f / currentScale;
                    if (maxResultImageSizeX > 0 && frame.width() * outScale > maxResultImageSizeX) {
                        outScale = maxResultImageSizeX / frame.width();
                    }
                    if (maxResultImageSizeY > 0 && frame.height() * outScale > maxResultImageSizeY) {
                        outScale = maxResultImageSizeY / frame.height();
                    }
                    // Never below one pixel per side, since createBitmap rejects sizes of zero.
                    int width = Math.max(1, Math.round(frame.width() * outScale));
                    int height = Math.max(1, Math.round(frame.height() * outScale));
                    Matrix inverse = new Matrix();
                    // The inverse takes the frame's top-left corner back into picture pixels: with
                    // scale 0.36 and translation (-180, 420), the corner (0, 420) maps to (500,
                    // 0).
                    matrix.invert(inverse);
                    float[] origin = {frame.left, frame.top};
                    inverse.mapPoints(origin);
                    offsetX = Math.round(origin[0]);
                    offsetY = Math.round(origin[1]);

                    Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);
                    // Canvas transforms act on the drawing in reverse order: the picture goes
                    // through its screen matrix, is shifted so the frame corner is at the origin,
                    // and is then scaled to the output size.
                    canvas.scale(outScale, outScale);
                    canvas.translate(-frame.left, -frame.top);
                    canvas.concat(matrix);
                    canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
                    try (OutputStream out = new FileOutputStream(outputPath)) {
                        result.compress(format, quality, out);
                    }
                    return new int[]{width, height};
                } catch (Exception | OutOfMemoryError e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // onPostExecute runs on the main thread, so the callback is called there for both
                // outcomes.
                if (result instanceof int[]) {
                    int[] size = (int[]) result;
                    callback.onCropSuccess(outputUri, offsetX, offsetY, size[0], size[1]);
                } else {
                    callback.onCropFailure((Throwable) result);
                }
            }
        }.execute();
    }
}
