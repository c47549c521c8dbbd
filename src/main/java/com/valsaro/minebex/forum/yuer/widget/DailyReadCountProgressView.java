/*
 * Draws a circular progress ring for today's read count. It paints a background circle, then one
 * arc segment per read, each spanning 360/maxCount degrees clockwise from the top, and below that
 * a caption and a "count / max" line. The float progress runs from 0 to 1 and scales how many
 * segments and what count are drawn. startAnimation runs an ObjectAnimator on progress up to 1,
 * and each update posts a redraw. Callers set readCount and maxCount first and then call
 * startAnimation; both setters cancel a running animation.
 */
package com.valsaro.minebex.forum.yuer.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.minebex.forum.R;

public class DailyReadCountProgressView extends View implements ValueAnimator.AnimatorUpdateListener {

    private Paint paint;
    private int roundColor;
    private int roundProgressColor;
    private float roundWidth;
    private int textColor;
    /**
     * Colors for the first five segments; the segment index is clamped to the last entry, so the
     * fifth and later reads share one color.
     */
    private int[] segmentColors;
    private int readCount;
    private int maxCount;
    private float progress = 0f;
    private RectF arcRect;
    private ObjectAnimator animator;

    public DailyReadCountProgressView(Context context) {
        this(context, null);
    }

    public DailyReadCountProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        paint = new Paint();
        textColor = getResources().getColor(R.color.text_main_66);
        segmentColors = new int[]{context.getResources().getColor(R.color.color_fd92a6), context.getResources().getColor(R.color.color_4facfc),
                context.getResources().getColor(R.color.color_fd87b4), context.getResources().getColor(R.color.color_ffdd65),
                context.getResources().getColor(R.color.color_6cd8c3)};
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DailyReadCountProgressView);
        roundColor = array.getColor(R.styleable.DailyReadCountProgressView_roundColor, Color.RED);
        roundProgressColor = array.getColor(R.styleable.DailyReadCountProgressView_roundProgressColor, Color.GREEN);
        roundWidth = array.getDimensionPixelSize(R.styleable.DailyReadCountProgressView_roundWidth, ScreenUtils.dpToPx(2));
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is centred at half the width on both axes and sized from the width alone, so
        // the height does not affect it.
        int centre = getWidth() / 2;
        int radius = (int) (centre - roundWidth / 2);
        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(centre, centre, radius, paint);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundProgressColor);
        if (arcRect == null) {
            arcRect = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
        }
        paint.setStyle(Paint.Style.STROKE);
        if (maxCount > 0) {
            paint.setAntiAlias(true);
            // Draws len full segments and one final partial one. With maxCount 5, readCount 3 and
            // progress 0.5, the product is 1.5, so segment 0 sweeps 72 degrees from -90 and
            // segment 1 sweeps 36 degrees from -18. When the product is whole, the last sweep is
            // zero.
            for (int i = 0, len = (int) (progress * readCount); i <= len; i++) {
                int color = segmentColors[Math.min(i, segmentColors.length - 1)];
                paint.setColor(color);
                if (i < (int) (progress * readCount)) {
                    canvas.drawArc(arcRect, -90 + i * 360f / maxCount, 1f * 360 / maxCount, false, paint);
                } else {
                    canvas.drawArc(arcRect, -90 + i * 360f / maxCount, (progress * readCount - i) * 360 / maxCount, false, paint);
                }
            }
        }
        // text sizes scale with the view width relative to a 90dp layout
        float radio = (float) getWidth() / ScreenUtils.dpToPx(90);
        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);
        // Each size is multiplied by the width ratio and cast to int before dp conversion, so
        // sizes change in whole-dp steps.
        paint.setTextSize(ScreenUtils.dpToPx((int) (2.5f * 4 * radio)));
        int textHeight = getFontHeight();
        final String readString = getResources().getString(R.string.yuer_today_read);
        float textWidth = paint.measureText(readString);
        canvas.drawText(readString, (getWidth() - textWidth) / 2, 24f * getWidth() / 90 + textHeight / 2f, paint);
        float textSize= ScreenUtils.dpToPx((int) (7.5f * 4 * radio));
        final String readCount = Integer.toString((int) (this.readCount * progress));
        paint.setTextSize(textSize);
        textHeight = getFontHeight();
        float readCountTextWidth = paint.measureText(readCount);
        textSize = ScreenUtils.dpToPx((int) (3 * 4 * radio));
        paint.setTextSize(textSize);
        final String splitter = " / ";
        int splitterHeight = getFontHeight();
        float splitterTextWidth = paint.measureText(splitter);
        textSize=ScreenUtils.dpToPx((int) (3 * 4 * radio));
        final String maxCount = Integer.toString(this.maxCount);
        paint.setTextSize(textSize);
        int maxCountHeight = getFontHeight();
        float maxCountTextWidth = paint.measureText(maxCount);

        paint.setTextSize(ScreenUtils.dpToPx((int) (7.5f * 4 * radio)));
        // The three pieces are centred as one group. The count starts at half of the width minus
        // all three text widths, the splitter starts after the count's width, and the maximum
        // starts after both.
        canvas.drawText(readCount, (getWidth() - readCountTextWidth - splitterTextWidth - maxCountTextWidth) / 2, 50 * getWidth() / 90 + textHeight / 2f, paint);
        paint.setTextSize(ScreenUtils.dpToPx((int) (3 * 4 * radio)));
        canvas.drawText(splitter, (getWidth() + readCountTextWidth - splitterTextWidth - maxCountTextWidth) / 2, 76f * getWidth() / 90 - splitterHeight / 2f, paint);
        paint.setTextSize(ScreenUtils.dpToPx((int) (3 * 4 * radio)));
        canvas.drawText(maxCount, (getWidth() + readCountTextWidth + splitterTextWidth - maxCountTextWidth) / 2, 76f * getWidth() / 90 - maxCountHeight / 2f, paint);
    }

    private int getFontHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Height from the font's top to its descent, rounded up, plus 2 pixels.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    public void setReadCount(int readCount) {
        cancelAnimation();
        // When the ring is full and the count grows, progress is rescaled so the drawn amount
        // stays put. Going from 4 to 6 reads sets progress to 4/6, which keeps about 4 segments
        // drawn, and the next animation fills the rest.
        if (readCount > this.readCount && progress == 1) {
            progress = 1f * this.readCount / readCount;
        }
        this.readCount = readCount;
    }

    public void setMaxCount(int maxCount) {
        cancelAnimation();
        // Same rescaling as setReadCount, using the old and new maximum.
        if (maxCount > this.maxCount && progress == 1) {
            progress = 1f * this.maxCount / maxCount;
        }
        this.maxCount = maxCount;
    }

    public void startAnimation(long duration) {
        // With no maximum or a full ring there is nothing to animate, so it only redraws.
        if (maxCount == 0 || progress >= 1) {
            invalidate();
            return;
        }
        // Builds a new animator when none exists or when resuming from partial progress, starting
        // at the current progress. It drives the "progress" property by name through getProgress
        // and setProgress, so those must keep their names and stay public.
        if (animator == null || progress > 0) {
            animator = ObjectAnimator.ofFloat(this, "progress", progress, 1);
            animator.setDuration(duration);
            animator.addUpdateListener(this);
            animator.setRepeatCount(0);
        }
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    private void cancelAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            // A cancelled animation resets progress to 0, so a later startAnimation starts again
            // from an empty ring.
            progress = 0;
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        postInvalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
