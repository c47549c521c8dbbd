/*
 * Draws a round progress indicator. Each draw paints three circles centred in the view: an outer
 * track ring, a white ring inside it and a filled disc. A progress arc is then drawn on the white
 * ring's radius, starting at the top and turning clockwise in proportion to progress /
 * maxProgress. setProgress stores the value and calls postInvalidate, so it may be called from a
 * background thread and onDraw repaints later. All sizes come from getWidth() alone, so the layout
 * has to make the view square.
 */
package com.obterel.yuerbao.time.album.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valsaro.android.utils.AndroidUtils;

/**
 * Description 进度条
 */
public class AlbumCreateProgressView extends View {
    /**
     * The colours, the maximum of 100 and the 11dp stroke are fixed at construction, and no setter
     * changes them; progress starts at 0.
     */
    private int trackColor = Color.parseColor("#FFDBE0");

    private int ringColor = Color.WHITE;
    private int progressColor = Color.parseColor("#B8DEFF");
    private int fillColor = Color.parseColor("#FFAFBB");
    private int progress, maxProgress = 100;
    private int strokeWidth = AndroidUtils.dp2px(11);// 画笔的宽度
    private Paint paint = new Paint();
    /**
     * This rectangle is reused on every draw, so onDraw allocates nothing.
     */
    private final RectF progressRect = new RectF();

    public AlbumCreateProgressView(Context context) {
        this(context, null);
    }

    public AlbumCreateProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumCreateProgressView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 开始三个画圆环绘制
        int radius = getWidth() / 2;
        // The stroke is centred on the radius, so pulling the ring in by one stroke width keeps it
        // inside the view. For example, width 200 and stroke 20 give radius 100, a track at 80 and
        // a white ring at 60.
        int ringRadius = radius - strokeWidth;
        //画外圆
        paint.setColor(trackColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);

        canvas.drawCircle(radius, radius, ringRadius, paint);

        //画中间的圆
        int width = radius - strokeWidth * 2;
        paint.setColor(ringColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);

        canvas.drawCircle(radius, radius, width, paint);

        //画圆
        int left = strokeWidth * 5;
        // With width 200 and stroke 20, left is 100 and the disc radius is (200 - 100) / 2 = 50,
        // which leaves a gap inside the white ring (60 - 10 = 50 is its inner edge).
        int circleWidth = (getWidth() - left) / 2;
        // The reset clears the stroke settings set above, so the disc is filled and not outlined.
        // It is also why the arc block sets the stroke width and style again.
        paint.reset();
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        canvas.drawCircle(radius, radius, circleWidth, paint);

        // 下面根据等比例算进度条绘制的距离
        if (progress <= maxProgress) {
            // This runs up to and including full progress, so at 100% the arc closes the ring. The
            // arc runs on the white ring's radius.
            int arcRadius = radius - strokeWidth * 2;// 画弧的半径
            paint.setStrokeWidth(strokeWidth);// 画笔的粗细
            paint.setColor(progressColor);
            // The bounds are set from the current size on every draw.
            progressRect.set(radius - arcRadius, radius - arcRadius, radius + arcRadius, radius + arcRadius);// 用于定义的圆弧的形状和大小的界限
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.STROKE);
            // The sweep uses integer maths, with the multiplication done first. For example,
            // progress 25 gives 360 * 25 / 100 = 90 degrees, from 12 o'clock to 3 o'clock, and
            // progress 33 gives 118 degrees after truncation.
            canvas.drawArc(progressRect, -90, 360 * progress / maxProgress, false, paint);// 根据进度画圆弧
        }
    }

    /**
     * A negative value throws. A value above maxProgress is clamped, so setProgress(150) draws a
     * full ring.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > maxProgress) {
            progress = maxProgress;
        }
        if (progress <= maxProgress) {
            this.progress = progress;
            postInvalidate();
        }
    }
}
