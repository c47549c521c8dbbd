/*
 * While idle, meaning neither signed nor dark, draws a looping animation: a pen glides along a row
 * of points with a white zigzag line growing under it, then a check mark is stroked. In every
 * other state it acts as a plain ImageView showing one of four static icons. An ObjectAnimator
 * drives the phase property from 0 to 80 and invalidates on each update. onDraw maps that phase to
 * a segment through frameOffsets and interpolates between fixed points, which sit in a 54 by 44
 * unit space that onMeasure scales to the view's size. setState, visibility changes and window
 * attach and detach start or stop the animator.
 */
package com.obterel.yuerbao.tool.tool.home.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.nuwa.Hack;
import com.valsaro.android.utils.ScreenUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

public class SignAnimationView extends ImageView implements ValueAnimator.AnimatorUpdateListener {

    /**
     * One loop lasts 4000 ms over 80 phase units, so each unit is 50 ms.
     */
    private static final int TOTAL_DURATION = 4000;
    private static final int TOTAL_FRAME = 80;
    /**
     * Start phase of each segment, kept ascending for segmentIndex: segments 0 to 5 move pen and
     * line between consecutive points, 6 holds the pen on the last top point, 7 and 8 stroke the
     * check, and 9, from 50 to 80, keeps the finished check on screen.
     */
    public static final int[] frameOffsets = new int[]{0, 7, 12, 19, 25, 31, 40, 43, 45,
            50};
    /**
     * Pixel size of the animated drawing, used as the measured content size while idle.
     */
    private int width = ScreenUtils.dip2px(26);
    private int height = ScreenUtils.dip2px(22);
    /**
     * Point tables in 54 by 44 design units, created once in startAnimation; topPoints and
     * middlePoints must stay the same length because drawPen finds the last top point through
     * middlePoints.length.
     */
    private Point[] topPoints = null;  //七个顶点
    private Point[] middlePoints = null;
    private Point[] bottomPoints = null;
    private Bitmap backgroundBitmap;   //背景图
    private Bitmap penBitmap;          //笔
    /**
     * -1 means no animation: it yields segment -1, so only the background is drawn.
     */
    private float phase = -1;  // 动画执行到哪一帧
    private boolean signed;  // 是否已签到
    private boolean dark;  // 是否使用黑色图标
    private Matrix backgroundMatrix;
    private Matrix penMatrix;
    private Path linePath;
    private Path checkPath;
    private Paint strokePaint;   //画笔风格

    /**
     * Set in onMeasure to width/54 and height/44, turning design units into pixels.
     */
    private float scaleX = 1f;   //原图片比例转换为需要改变的比例
    private float scaleY = 1f;
    private ObjectAnimator animator;
    /**
     * Divides bitmap pixel sizes back into design units before they are scaled again.
     */
    private float density; // 每个像素上下文代表多少密度单元

    private Point penPoint;
    private Point linePoint;
    private Point checkPoint;

    /**
     * Set by each detach to whether a running animation was stopped.
     */
    private boolean resumeOnAttach;

    public SignAnimationView(Context context) {
        this(context, null);
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public SignAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        density = metrics.density;  //密度
        backgroundMatrix = new Matrix();
        penMatrix = new Matrix();
        linePath = new Path();

        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(ScreenUtils.dip2px(1));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);  //抗锯齿

        checkPath = new Path();

        penPoint = new Point();
        linePoint = new Point();
        checkPoint = new Point();
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Returns at once if already running; otherwise creates the point tables once and decodes any
     * bitmap that is null or was recycled by releaseBitmaps, so the view can restart after a
     * release.
     */
    public void startAnimation() {
        if (isAnimating()) return;

        {   //移动轨迹，都是点构成
            if (topPoints == null) {
                topPoints = new Point[]{new Point(7, 3), new Point(12, 4),
                        new Point(16, 2), new Point(21, 4), new Point(25, 2),
                        new Point(29, 4), new Point(33, 2),};
            }

            if (middlePoints == null) {
                middlePoints = new Point[]{new Point(9, 27), new Point(14, 30),
                        new Point(16, 27), new Point(20, 30), new Point(24, 27),
                        new Point(27, 30), new Point(30, 27),};
            }

            if (bottomPoints == null) {
                bottomPoints = new Point[]{new Point(11, 25), new Point(17, 31),
                        new Point(28, 20),};
            }
        }

        if (!isBitmapValid(backgroundBitmap)) {  //背景图
            backgroundBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(),
                    ToolResources.Raw.tool_sign_gif_bg);
        }

        if (!isBitmapValid(penBitmap)) {    //笔
            penBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(),
                    ToolResources.Raw.tool_sign_gif_pen);
        }

        runAnimator(TOTAL_DURATION);
    }

    private boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    /**
     * Returns true only when it cancelled a running animator; the phase goes back to -1 and the
     * animator is dropped so the next start builds a fresh one.
     */
    public boolean stopAnimation() {
        if (isAnimating()) {
            animator.cancel();
            phase = -1f;
            animator = null;
            return true;
        }
        return false;
    }

    /**
     * Recycled bitmaps fail isBitmapValid, so onDraw skips the animated layers until
     * startAnimation decodes them again.
     */
    public void releaseBitmaps() {
        stopAnimation();
        if (isBitmapValid(backgroundBitmap)) {
            backgroundBitmap.recycle();
        }
        if (isBitmapValid(penBitmap)) {
            penBitmap.recycle();
        }
    }

    /**
     * When idle the animation runs with a 3 dp right margin; otherwise it stops and a static icon
     * picked by signed and dark is shown with a 10 dp margin. The margin is applied only once
     * layout params exist.
     */
    public void setState(boolean signed, boolean dark) {
        this.signed = signed;
        this.dark = dark;
        boolean isIdle = isIdle();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        if (lp != null) {
            lp.rightMargin = ScreenUtils.dip2px(isIdle ? 3 : 10);
            setLayoutParams(lp);
        }

        if (isIdle) {
            startAnimation();
        } else {
            stopAnimation();
            if (dark) {
                setImageResource(signed ? ToolResources.Drawable.shequ_ic_qiandao_black :
                        ToolResources.Drawable.shequ_ic_weiqiandao_black);
            } else {
                setImageResource(signed ? ToolResources.Drawable.shequ_ic_qiandao :
                        ToolResources.Drawable.shequ_ic_weiqiandao);
            }
        }
    }

    public float getPhase() {
        return phase;
    }

    /**
     * The ObjectAnimator calls this through the property name "phase", so the setter must keep
     * that name and its float parameter.
     */
    public void setPhase(float phase) {
        this.phase = phase;
    }

    private boolean isIdle() {
        return !signed && !dark;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only if the last detach cancelled a running animation and the view is still
        // idle.
        if (resumeOnAttach && isIdle()) {
            startAnimation();
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        resumeOnAttach = stopAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any visibility other than VISIBLE, or a non-idle state, stops the animation.
        if (visibility == View.VISIBLE && isIdle()) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas is shifted by the padding, then background, pen, line and check are drawn in
        // that order, each deciding from the segment whether it appears.
        if (isIdle()) {  //动画状态
            if (isBitmapValid(backgroundBitmap) && isBitmapValid(penBitmap)) {
                canvas.translate(getPaddingLeft(), getPaddingTop());
                drawBackground(canvas);  //背景
                float phase = this.phase;
                // For phase 9.5 the offsets 0 and 7 are passed but 12 is not, giving segment 1.
                int segment = segmentIndex(phase);
                drawPen(canvas, segment, phase);
                drawLine(canvas, segment, phase);
                drawCheck(canvas, segment, phase);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isIdle()) {
            setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(),  //width就是要显示的图片的大小
                    height + getPaddingTop() + getPaddingBottom());
            // Point coordinates use a 54 by 44 unit space, so these factors fit them to the
            // measured content size.
            scaleX = width / 54f;
            scaleY = height / 44f;
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Redraws on every animator frame; postInvalidate can be called from any thread.
        postInvalidate();
    }

    private boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    // 获取当前动画阶段
    private int segmentIndex(float phase) {
        // Counts the offsets not above the phase, minus one: phase -1 gives -1 and phase 60 gives
        // 9.
        int index = -1;
        for (int offset : frameOffsets) {
            if (phase < offset) {
                break;
            }
            index++;
        }
        return index;
    }

    // 背景绘制
    private void drawBackground(Canvas canvas) {
        backgroundMatrix.reset();
        backgroundMatrix.setScale(scaleX / density, scaleY / density);
        // Bottom-aligns the background in the 44 unit box with 4 units below it: a bitmap 30 units
        // tall moves down 44 - 30 - 4 = 10 units, times scaleY.
        backgroundMatrix.postTranslate(0, (44 - backgroundBitmap.getHeight() / density - 4)
                * scaleY);   //调整背景图案位置
        canvas.drawBitmap(backgroundBitmap, backgroundMatrix, null);
    }

    // 笔绘制
    private void drawPen(Canvas canvas, int i, float phase) {
        // Only segments 0 to 6 show the pen; segment 6 has no next top point, so the pen rests on
        // the last one.
        if (i < 0 || i > topPoints.length - 1) {
            return;
        }

        penMatrix.reset();
        penMatrix.postScale(scaleX / density, scaleY / density);
        if (i == middlePoints.length - 1) {
            penMatrix.postTranslate(topPoints[i].x * scaleX, topPoints[i].y *
                    scaleY);
            canvas.drawBitmap(penBitmap, penMatrix, null);
        } else {  //画每个点之间的轨迹
            // At phase 9.5 in segment 1 the pen moves from (12,4) toward (16,2) at 50 percent,
            // giving (14,3) in design units, already scaled to pixels.
            interpolate(topPoints[i], topPoints[i + 1], i, phase, penPoint);
            penMatrix.postTranslate(penPoint.x, penPoint.y);
            canvas.drawBitmap(penBitmap, penMatrix, null);
        }
    }

    // 横线绘制
    private void drawLine(Canvas canvas, int i, float phase) {
        if (i < 0 || i > middlePoints.length - 1) {
            return;
        }
        // In segment 6 the path is not rebuilt and is drawn as the last segment 5 frame left it;
        // from segment 7 on the line is not drawn.
        if (i == middlePoints.length - 1) {
            canvas.drawPath(linePath, strokePaint);
        } else {
            Point start = middlePoints[i];
            Point end = middlePoints[i + 1];
            linePath.reset();
            linePath.moveTo(middlePoints[0].x * scaleX, middlePoints[0].y * scaleY);
            // Adds every middle point already reached, then ends at the interpolated point, so the
            // zigzag grows vertex by vertex.
            for (int j = 1; j <= i && j < middlePoints.length - 1; j++) {
                linePath.lineTo(middlePoints[j].x * scaleX, middlePoints[j].y * scaleY);
            }
            interpolate(start, end, i, phase, linePoint);
            linePath.lineTo(linePoint.x, linePoint.y);
            canvas.drawPath(linePath, strokePaint);
        }
    }

    // 对号绘制
    private void drawCheck(Canvas canvas, int i, float phase) {
        // Only segments 7 to 9 draw the check. bottomPoints is indexed by subtracting 7, but
        // frameOffsets still uses the full segment, so the strokes span phases 43 to 45 and 45 to
        // 50, and segment 9 redraws the path as left.
        int start = middlePoints.length;
        if (i < start || i > bottomPoints.length + start - 1) {
            return;
        }
        if (i == bottomPoints.length + start - 1) {
            canvas.drawPath(checkPath, strokePaint);
        } else {
            Point start2 = bottomPoints[i - start];
            Point end = bottomPoints[i - start + 1];
            checkPath.reset();
            checkPath.moveTo(bottomPoints[0].x * scaleX, bottomPoints[0].y * scaleY);
            for (int j = 1; j <= i - start && j < bottomPoints.length - 1; j++) {
                checkPath.lineTo(bottomPoints[j].x * scaleX, bottomPoints[j].y * scaleY);
            }
            interpolate(start2, end, i, phase, checkPoint);
            checkPath.lineTo(checkPoint.x, checkPoint.y);
            canvas.drawPath(checkPath, strokePaint);
        }
    }

    // 通过当前动画的阶段计算出线或笔应该绘制到什么位置
    private void interpolate(Point start, Point end, int i, float phase, Point r) {
        int offset = frameOffsets[i];  //几个顶点坐标的帧数
        // Fraction of the way through segment i, measured from its start offset: phase 22 in
        // segment 4, which runs from 19 to 25, gives 0.5.
        float percent = (phase - offset) / (frameOffsets[i + 1] - offset);  //两个顶点之间的点的位置所在位置百分比
        // The result is already in pixels, so callers translate or draw to it without scaling
        // again.
        int endX = (int) (((end.x - start.x) * percent + start.x) * scaleX);   //按照百分比得到两个顶点之间实际位置坐标
        int endY = (int) (((end.y - start.y) * percent + start.y) * scaleY);
        r.x = endX;
        r.y = endY;
    }

    private void runAnimator(long duration) {  //动画执行方式：从0帧到80帧
        animator = ObjectAnimator.ofFloat(this, "phase", 0f, TOTAL_FRAME);
        animator.setDuration(duration);
        animator.addUpdateListener(this);
        // -1 is ValueAnimator.INFINITE, so the loop runs until stopAnimation cancels it.
        animator.setRepeatCount(-1);
        animator.setRepeatMode(-1);
        animator.start();
    }
}
