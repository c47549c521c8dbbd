/*
 * Shows a photo behind a fixed, centred avatar-shaped frame, lets the user drag it with one finger
 * and pinch to scale and rotate it with two, then renders the framed area into a new bitmap.
 * Callers set the bitmap, then the avatar path once the view has a size, and can then place the
 * image on a detected face with setFaceInfo. Touch handlers and setFaceInfo all change
 * imageMatrix; savedMatrix holds the transform a pinch starts from. getCroppedBitmap maps view
 * coordinates back into the path's 316-unit space using the scale set by setAvatarPath.
 */
package com.obterel.yuerbao.time.emotion.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.obterel.yuerbao.time.smartalbum.model.PicTemplateItem;
import com.valsaro.android.utils.AndroidUtils;

public class EmotionCropDisplayView extends View {
    private Paint paint = new Paint();

    private Bitmap bitmap;
    private Path avatarPath;
    private Rect avatarRect;

    private Matrix savedMatrix;
    private Matrix imageMatrix;

    private float initialAngle = 0f;
    /**
     * Last processed position of the first finger; drag measures each step from it, and
     * removePointer clears it when that pointer lifts.
     */
    private TouchPoint downPoint;
    private TouchPoint secondPoint;
    /**
     * Gesture state: 1 drags, 2 scales and rotates, 0 ignores moves until the next ACTION_DOWN.
     */
    private int mode = 1;
    private float initialDistance;
    private boolean moved = false;
    private boolean transformed = false;
    /**
     * Bitmap bounds in bitmap pixels and the same bounds after the fit transform, both refreshed
     * by fitBitmap.
     */
    private RectF bitmapRect;
    private RectF mappedRect;

    /**
     * Half-transparent white that dims everything outside the avatar frame.
     */
    private int maskColor = Color.parseColor("#80ffffff");
    /**
     * View pixels per path unit, set by setAvatarPath; getCroppedBitmap divides by it, so the path
     * must be set before cropping.
     */
    private float scale;

    int touchSlop = ViewConfiguration.getTouchSlop();

    public EmotionCropDisplayView(Context context) {
        super(context);
        initView();
    }

    public EmotionCropDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EmotionCropDisplayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Starting again from the fit transform throws away any drag, pinch or face placement made for
     * the previous bitmap.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetState();
    }

    /**
     * Uses getWidth and getHeight, so it has to run after layout, or the frame is placed from a
     * zero size.
     */
    public void setAvatarPath(Path avatarPath) {
        this.avatarPath = new Path(avatarPath);
        // The frame is 143 by 200 dp, centred in the view; avatarRect stays in view pixels for
        // setFaceInfo.
        int avatarWidth = AndroidUtils.dp2px(143f);
        int avatarHeight = AndroidUtils.dp2px(200f);
        avatarRect = new Rect((getWidth() - avatarWidth) / 2,
                (getHeight() - avatarHeight) / 2,
                (getWidth() + avatarWidth) / 2,
                (getHeight() + avatarHeight) / 2);
        Matrix pathMatrix = new Matrix();
        // The incoming path is taken to be 316 units wide, so scaling by avatarWidth/316 makes it
        // exactly as wide as the frame before it is moved to the frame's top-left corner.
        scale = 1f * avatarWidth / 316f;
        pathMatrix.postScale(scale, scale);
        pathMatrix.postTranslate((getWidth() - avatarWidth) / 2,
                (getHeight() - avatarHeight) / 2);
        this.avatarPath.transform(pathMatrix);
        invalidate();
    }

    /**
     * Needs setBitmap and setAvatarPath first, since it reads the bitmap width and avatarRect.
     * Bbox values are read in a 640-wide image space, so bitmapScale turns them into bitmap
     * pixels: with a 1280-wide bitmap, bitmapScale is 2 and a bbox with x 100 and w 200 has its
     * centre at bitmap x (100+300)/2*2 = 400.
     */
    public void setFaceInfo(PicTemplateItem.FaceInfo faceInfo) {
        imageMatrix.reset();
        float bitmapScale = bitmap.getWidth() / 640f;
        int faceX = (int) (((faceInfo.bbox.x + faceInfo.bbox.x + faceInfo.bbox.w) / 2f) * bitmapScale);
        int faceY = (int) (((faceInfo.bbox.y + faceInfo.bbox.y + faceInfo.bbox.h) / 2f) * bitmapScale);
        imageMatrix.postTranslate(avatarRect.centerX() - faceX,
                avatarRect.centerY() - faceY);
        // The translation above has put the face centre on the frame centre, so scaling and
        // rotating about that centre keep it there. The scale makes 90% of the face width fill the
        // frame: a 429 px frame and the 400 px face above give 429/180/2 ≈ 1.19.
        float faceScale = avatarRect.width() / (faceInfo.bbox.w * 0.9f) / bitmapScale;
        imageMatrix.postScale(faceScale, faceScale, avatarRect.centerX(),
                avatarRect.centerY());
        // Rotating by roll about the frame centre turns the face by the bbox's roll angle while
        // keeping it in place.
        imageMatrix.postRotate(faceInfo.roll, avatarRect.centerX(),
                avatarRect.centerY());
        // Copied so the next pinch begins from this placement and not from the fitted one.
        savedMatrix.set(imageMatrix);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The mask step clips with avatarPath, so once a bitmap is set the avatar path must be set
        // too.
        if (bitmap != null) { // draw crop img
            canvas.save();
            canvas.drawBitmap(bitmap, imageMatrix, null);
            canvas.restore();

            // draw mask now
            canvas.save();
            paint.setStrokeWidth(2f);
            paint.setStyle(Paint.Style.STROKE);
            // DIFFERENCE leaves only the area outside the frame drawable, so drawColor tints the
            // surroundings while the photo inside the frame stays clear.
            canvas.clipPath(avatarPath, Region.Op.DIFFERENCE);
            canvas.drawColor(maskColor);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onUp(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;
        }
        // Always consuming the event keeps the rest of the gesture, including move and
        // second-pointer events, coming to this view.
        return true;
    }

    /**
     * Starts each gesture in drag mode and resets the moved and transformed flags.
     */
    private void onDown(MotionEvent event) {
        if (downPoint == null) {
            downPoint = new TouchPoint();
        }
        moved = false;
        transformed = false;
        mode = 1;

        downPoint.x = event.getX();
        downPoint.y = event.getY();
        downPoint.startX = event.getX();
        downPoint.startX = event.getY();
        // On ACTION_DOWN the action index is the only pointer, so this records the id that
        // removePointer matches later.
        int pointerIndex = event.getActionIndex();
        downPoint.pointerId = event.getPointerId(pointerIndex);
    }

    private void onMove(MotionEvent event) {

        if (mode == 1) {
            // drag
            drag(event);
        } else if (mode == 2) {
            // zoom and rotate
            scaleAndRotate(event);
        }
    }

    private void onUp(MotionEvent event) {
        mode = 0;
        removePointer(event);
    }

    /**
     * Only a second finger added while dragging starts a pinch; pointers added in any other mode
     * leave the state unchanged.
     */
    private void onPointerDown(MotionEvent event) {
        if (mode == 1) {
            mode = 2;
            if (secondPoint == null) {
                secondPoint = new TouchPoint();
            }
            int pointerIndex = event.getActionIndex();
            secondPoint.x = event.getX(pointerIndex);
            secondPoint.y = event.getY(pointerIndex);
            secondPoint.startX = secondPoint.x;
            secondPoint.startY = secondPoint.y;
            secondPoint.pointerId = event.getPointerId(pointerIndex);

            float dx = downPoint.x - secondPoint.x;
            float dy = downPoint.y - secondPoint.y;
            initialDistance = (float) Math.sqrt(dx * dx + dy * dy);
            // Distance and angle at pinch start are the baselines scaleAndRotate divides by and
            // subtracts from.
            initialAngle = getAngle(event);
        }
    }

    /**
     * Dropping to mode 0 stops the remaining finger from dragging until a new ACTION_DOWN, and
     * saving the matrix makes the next gesture start from the current result.
     */
    private void onPointerUp(MotionEvent event) {
        mode = 0;
        savedMatrix.set(imageMatrix);
        removePointer(event);
    }

    /**
     * Clears whichever stored point belongs to the pointer that lifted; onDown creates a new
     * downPoint for the next gesture.
     */
    private void removePointer(MotionEvent event) {
        int pIdx = event.getActionIndex();
        int pid = event.getPointerId(pIdx);
        if (downPoint != null && pid == downPoint.pointerId) {
            downPoint = null;
        }
        if (secondPoint != null && pid == secondPoint.pointerId) {
            secondPoint = null;
        }
    }

    /**
     * Moves the image by the change since the last applied position and keeps savedMatrix in step,
     * so a pinch that follows starts from the dragged position.
     */
    private void drag(MotionEvent event) {
        float dx = event.getX() - downPoint.x;
        float dy = event.getY() - downPoint.y;
        // downPoint is not updated on this early return, so small moves build up: with a touchSlop
        // of 8, steps of 5 px do nothing until the total from the last applied point reaches 8 px,
        // and then the whole offset is applied at once.
        if (dx * dx + dy * dy < touchSlop * touchSlop) {
            // 太小  不移动
            return;
        }

        if (!moved) {
            moved = true;
        }
        imageMatrix.postTranslate(dx, dy);
        savedMatrix.set(imageMatrix);
        invalidate();
        downPoint.x = event.getX();
        downPoint.y = event.getY();
    }

    /**
     * Rebuilds the transform from savedMatrix on each move, so scale and angle are always relative
     * to the pinch start and are not compounded frame by frame.
     */
    private void scaleAndRotate(MotionEvent event) {
        downPoint.x = event.getX(0);
        downPoint.y = event.getY(0);
        secondPoint.x = event.getX(1);
        secondPoint.y = event.getY(1);

        imageMatrix.set(savedMatrix);
        float dis = getSpacing(event);
        PointF pf = getMidPoint(event);
        float angle = getAngle(event) - initialAngle;

        // For example, a start distance of 200 px and a current one of 300 px give a scale of 1.5
        // about the current midpoint of the two fingers.
        float newSacle = dis / initialDistance;
        imageMatrix.set(savedMatrix);
        imageMatrix.postScale(newSacle, newSacle, pf.x, pf.y);
        imageMatrix.postRotate(angle, pf.x, pf.y);
        moved = true;
        transformed = true;
        invalidate();
    }

    /**
     * Angle in degrees, in the range -180 to 180, of the vector from pointer index 1 to pointer
     * index 0.
     */
    private float getAngle(MotionEvent event) {
        double delta_x = event.getX(0) - event.getX(1);
        double delta_y = event.getY(0) - event.getY(1);
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Returns null with no bitmap; otherwise needs setAvatarPath to have run. Subtracting the
     * frame's top-left corner and dividing by scale takes view coordinates back to path units, so
     * the output is the frame drawn at the path's own 316-unit size.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }

        Path p = new Path(avatarPath);
        Matrix croppedPathMatrix = new Matrix();
        float mappedScale = 1 / scale;
        int avatarWidth = AndroidUtils.dp2px(143f);
        int avatarHeight = AndroidUtils.dp2px(200f);

        croppedPathMatrix.preTranslate((-getWidth() + avatarWidth) / 2,
                (-getHeight() + avatarHeight) / 2);
        croppedPathMatrix.postScale(mappedScale, mappedScale);
        p.transform(croppedPathMatrix);

        // 442 is 316 × 200/143 ≈ 441.96 rounded, so the output keeps the frame's 143:200 ratio.
        Bitmap cropBitmap = Bitmap.createBitmap(
                316,
                442, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(cropBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.clipPath(p, Region.Op.INTERSECT);

        // The image gets the same view-to-output transform as the path, so the area that was
        // inside the frame on screen ends up inside the clip.
        Matrix realBitmapMatrix = new Matrix(imageMatrix);
        realBitmapMatrix.postTranslate((avatarWidth + -getWidth()) / 2,
                (avatarHeight + -getHeight()) / 2);
        realBitmapMatrix.postScale(mappedScale, mappedScale);

        canvas.drawBitmap(bitmap, realBitmapMatrix, paint);

        return cropBitmap;
    }

    private PointF getMidPoint(MotionEvent event) {
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        return new PointF(x, y);
    }

    private float getSpacing(MotionEvent event) {

        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);

        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 重设状态
     */
    public void resetState() {
        transformed = false;
        // Fit uses the current view size, so the view must already be laid out.
        fitBitmap();
        invalidate();
    }

    private void initView() {
        paint.setAntiAlias(true);
        imageMatrix = new Matrix();
        savedMatrix = new Matrix();
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * 按控件大小缩放图片，使图片铺满控件
     */
    public void fitBitmap() {
        // Both matrices start again from identity, so the fitted image sits at the view's top-left
        // with no offset.
        imageMatrix.reset();
        savedMatrix.reset();
        if (bitmap != null) {
            final int maxWidth = getWidth();
            final int maxHeight = getHeight();
            final int imageWidth = bitmap.getWidth();
            final int imageHeight = bitmap.getHeight();

            final int[] ai = computeFitSize(imageWidth, imageHeight, maxWidth, maxHeight);
            // The fit width over the source width gives a uniform scale, so both sides are scaled
            // by the same factor.
            float scale = 1f * ai[0] / imageWidth;
            // 按这个比例缩放
            imageMatrix.postScale(scale, scale);
            savedMatrix.set(imageMatrix);

            bitmapRect = new RectF(0, 0, imageWidth, imageHeight);
            mappedRect = new RectF();
            imageMatrix.mapRect(mappedRect, bitmapRect);
        }
    }

    /**
     * 计算匹配目标大小的宽和高
     *
     * @param srcW Bitmap资源的宽
     * @param srcH Bitmap资源的高
     * @param maxW 显示区域的宽度，即控件的宽度
     * @param maxH 显示区域的高度，即控件的高度
     * @return 经过计算得到的图片的宽和高
     */
    private int[] computeFitSize(int srcW, int srcH, int maxW, int maxH) {
        // 经过计算得到的目标宽度和高度
        int[] result = new int[2];
        // 宽度缩放比，显示区域宽度/原始宽度
        float fitScale = 1f * maxW / srcW;
        // 高度缩放比，显示区域高度/原始高度
        float heightScale = 1f * maxH / srcH;
        // Takes the larger ratio so the image covers the whole area: a 1000x1000 image in a
        // 1080x1920 view gives 1.08 and 1.92, so the result is 1920x1920 and one side spills past
        // the view.
        if (fitScale > heightScale) {
            result[0] = maxW;
            result[1] = (int) (fitScale * srcH + 0.5);
        } else {
            result[0] = (int) (srcW * heightScale + 0.5);
            result[1] = maxH;
        }
        return result;
    }

    /**
     * Pointer state for one finger; x and y hold the last processed position.
     */
    private static class TouchPoint {
        float x;
        float y;
        float pointerId;
        float startX;
        float startY;
    }
}
