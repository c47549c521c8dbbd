/*
 * Draws one of two bitmaps scaled to an 18dp square in the middle of the view. When switched to
 * the added state with animation, it cross-fades from the first bitmap to the second, then bounces
 * the second in scale while six coloured dots spread outward around it. setLikeWithAnim and
 * setLike store the state in mIsAdd. The animators' update listeners write the alpha, scale and
 * burst fields, and onDraw reads them on every invalidate. The four animators are built on the
 * first animated add and reused after that; the scale and burst animators are started when the red
 * fade reaches full opacity.
 */
package com.obterel.yuerbao.tool.time.home.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.nuwa.Hack;
import com.valsaro.android.utils.CommonUtils;

public class NormalAddLikeAnimView extends View {

    /**
     * Side length in pixels of the drawn icon; bitmapScale and the icon's top-left position are
     * derived from it.
     */
    private static final float ICON_SIZE = CommonUtils.dip2px(18f);
    private static final float STROKE_WIDTH = CommonUtils.dip2px(2f);
    private Bitmap likeBitmap;
    private Bitmap likedBitmap;
    private Paint bitmapPaint;
    private Paint circlePaint;
    private float bitmapX;
    private float bitmapY;
    private int centerX;
    private int centerY;
    /**
     * Ratio that maps the second bitmap's height onto ICON_SIZE; the same factor is applied to the
     * first bitmap too.
     */
    private float bitmapScale;
    /**
     * Current value of scaleAnimator, multiplied on top of bitmapScale around the view centre.
     */
    private float scale;
    // 喜欢的气泡
    private float burstRadius;
    private float circleX, circleY;
    private int burstAlpha;
    /**
     * How far, in pixels, the dots have moved up past the icon's top edge; it runs from 0 to
     * burstDistance.
     */
    private int burstOffset;
    private final int burstDistance = CommonUtils.dip2px(11f);
    // 颜色透明度
    private int redAlpha;
    private int grayAlpha;
    // 气泡的动画
    private ValueAnimator burstAnimator;
    private ValueAnimator scaleAnimator;
    // 喜欢view渐变成的red属性动画
    private ValueAnimator redFadeAnimator;
    // like 的gray渐变的属性动画
    private ValueAnimator grayFadeAnimator;
    private Matrix matrix;
    /**
     * Six steps of 60 degrees make a full turn, one step per entry in burstColors.
     */
    private final int angleStep = 60;
    private final int[] burstColors = new int[]{Color.parseColor("#ff7c7c"),
            Color.parseColor("#a27dff"), Color.parseColor("#6cbfff"),
            Color.parseColor("#75ffc4"), Color.parseColor("#ffbbeb"),
            Color.parseColor("#ffcb00")};

    public NormalAddLikeAnimView(final Context context) {
        this(context, null);
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public NormalAddLikeAnimView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public NormalAddLikeAnimView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initBitmaps();
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    private void initBitmaps() {
        bitmapPaint = new Paint();
        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        matrix = new Matrix();
        likeBitmap = BitmapFactory.decodeResource(getResources(), ToolResources.drawable.social_ic_funfalt_zan);
        likeBitmap = Bitmap.createBitmap(likeBitmap);
        likedBitmap = BitmapFactory.decodeResource(getResources(), ToolResources.drawable.social_ic_funfalt_zan_red);
        likedBitmap = Bitmap.createBitmap(likedBitmap);
        // Worked example: a 108 px tall decoded bitmap with ICON_SIZE at 54 px gives bitmapScale
        // 0.5.
        bitmapScale = ICON_SIZE / likedBitmap.getHeight();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Measured sizes are zero in the constructor, so the centre and icon origin are worked out
        // on the first draw that has a positive size. Once they are set they are not recomputed if
        // the view is resized.
        if (centerX <= 0 || centerY <= 0) {
            centerX = getMeasuredWidth() / 2;
            centerY = getMeasuredHeight() / 2;
            bitmapX = centerX - ICON_SIZE / 2;
            bitmapY = centerY - ICON_SIZE / 2;
            // circleX stays at the centre; circleY is recomputed each frame because burstOffset
            // changes.
            circleX = centerX;
        }

        // Rebuilt each frame: scale the bitmap to ICON_SIZE, then move its top-left corner to
        // (bitmapX, bitmapY).
        matrix.reset();
        matrix.postScale(bitmapScale, bitmapScale);
        matrix.postTranslate(bitmapX, bitmapY);
        // The fade branch leaves a lower alpha on this shared paint, so it is reset before every
        // draw.
        bitmapPaint.setAlpha(255);
        if (mIsAdd) {
            // The gray fade runs 255→0 over 150 ms and the red fade runs 0→255 over 300 ms. For
            // the first 150 ms both bitmaps are stacked; after that only the red one is drawn.
            if (redFadeAnimator != null && grayFadeAnimator != null && (redFadeAnimator.isStarted() || grayFadeAnimator.isStarted())) { // 渐变动画
                if (grayFadeAnimator.isStarted()) {
                    bitmapPaint.setAlpha(grayAlpha);
                    canvas.drawBitmap(likeBitmap, matrix, bitmapPaint);
                }
                if (redFadeAnimator.isStarted()) {
                    bitmapPaint.setAlpha(redAlpha);
                    canvas.drawBitmap(likedBitmap, matrix, bitmapPaint);
                }
            } else if (scaleAnimator != null && scaleAnimator.isStarted()) { // 缩放动画
                // Post-scaling around the centre after the translation makes the icon grow and
                // shrink in place instead of from its corner.
                matrix.postScale(scale, scale, centerX, centerY);
                canvas.drawBitmap(likedBitmap, matrix, bitmapPaint);
            } else { // 不动画，就显示最终状态
                canvas.drawBitmap(likedBitmap, matrix, bitmapPaint);
            }
            //气泡的动画
            if (burstAnimator != null && burstAnimator.isRunning()) {
                canvas.save();
                // Each dot starts at the icon's top edge and moves up by burstOffset; the canvas
                // rotation below spreads the copies around the centre.
                circleY = centerY - ICON_SIZE / 2 - burstOffset;
                circlePaint.setAlpha(burstAlpha);
                // Each pass draws one dot straight above the centre and then turns the canvas 60
                // degrees, so the six dots end up evenly spaced.
                for (int i = 0; i < 6; i++) {
                    circlePaint.setColor(burstColors[i]);
                    // setColor also sets the paint's alpha from the colour, so the burst alpha has
                    // to be applied again after it.
                    circlePaint.setAlpha(burstAlpha);
                    canvas.drawCircle(circleX, circleY, burstRadius, circlePaint);
                    canvas.rotate(angleStep, centerX, centerY);
                }
                // Restoring undoes the six rotations, so later draws are not turned.
                canvas.restore();
            }
        } else {
            // In the not-added state only the first bitmap is drawn at full alpha, even while
            // animators are still running.
            canvas.drawBitmap(likeBitmap, matrix, bitmapPaint);
        }
    }


    private void startAnimation() {
        // All four animators are created together on the first call; later calls reuse them.
        if (grayFadeAnimator == null || redFadeAnimator == null || scaleAnimator == null || burstAnimator == null) {
            // This listener does not invalidate; redraws come from the red fade listener, which
            // runs over the same time.
            grayFadeAnimator = ValueAnimator.ofInt(255, 0);
            grayFadeAnimator.setDuration(150);
            grayFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    grayAlpha = (Integer) valueAnimator.getAnimatedValue();
                }
            });

            redFadeAnimator = ValueAnimator.ofInt(0, 255);
            redFadeAnimator.setDuration(300);
            redFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    redAlpha = (Integer) valueAnimator.getAnimatedValue();
                    // Red reaches 255 at the end of its 300 ms, and that starts the bounce and the
                    // burst. The burst's 400 ms start delay puts the dots halfway into the 800 ms
                    // bounce.
                    if (redAlpha == 255) {
                        scaleAnimator.start();
                        burstAnimator.start();
                    }
                    invalidate();
                }
            });

            // Keyframes overshoot and settle (1 → 1.2 → 0.9 → 1.06 → 1), with the accelerate
            // interpolator applied over the whole run.
            scaleAnimator = ValueAnimator.ofFloat(1f, 1.2f, 0.9f, 1.06f, 1f);
            scaleAnimator.setDuration(800);
            scaleAnimator.setInterpolator(new AccelerateInterpolator());
            scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    scale = (Float) valueAnimator.getAnimatedValue();
                    invalidate();
                }
            });

            // v goes from 0 to 400. The dot radius grows from 0 to STROKE_WIDTH over the first
            // half and shrinks back to 0 over the second half. Alpha ramps up to 255 in the first
            // half and then holds. The offset grows linearly. Example: at v=300 the radius is
            // STROKE_WIDTH*0.5, the offset is 0.75*burstDistance and alpha stays 255.
            burstAnimator = ValueAnimator.ofFloat(0, 200f, 300f, 400f);
            burstAnimator.setStartDelay(400);
            burstAnimator.setDuration(400);
            burstAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float v = (Float) valueAnimator.getAnimatedValue();
                    if (v < 200) {
                        burstRadius = STROKE_WIDTH * v / 200;
                    } else {
                        burstRadius = STROKE_WIDTH * (1 - (v - 200) / 200);
                    }
                    if (v < 200) {
                        burstAlpha = (int) (255 * v / 200);
                    }
                    burstOffset = (int) (burstDistance * v / 400);
                    invalidate();
                }
            });
            grayFadeAnimator.start();
            redFadeAnimator.start();
        } else {
            // While any animator is started, further calls are ignored, so repeated taps do not
            // restart the sequence partway through.
            if (grayFadeAnimator.isStarted() || redFadeAnimator.isStarted() || scaleAnimator.isStarted() || burstAnimator.isStarted()) {
                return;
            }
            grayFadeAnimator.start();
            redFadeAnimator.start();
        }
    }

    private boolean mIsAdd;

    /**
     * Only a change to the added state animates; a change to not-added just redraws with the first
     * bitmap.
     */
    public void setLikeWithAnim(final boolean isAdd) {
        mIsAdd = isAdd;
        if (isAdd) {
            startAnimation();
        } else {
            invalidate();
        }
    }

    /**
     * Sets the state with no animation; an add then draws the final red bitmap unless animators
     * started earlier are still running.
     */
    public void setLike(final boolean isAdd) {
        mIsAdd = isAdd;
        invalidate();
    }
}
