/*
 * Draws a circular progress indicator: a full ring in one colour, an arc or filled sector in
 * another colour for the progress, and optionally the whole-number percentage in the middle.
 * Colours, sizes and style come from XML attributes read once in the constructor. max and progress
 * have synchronized accessors, and setProgress asks for a redraw with postInvalidate, so it can be
 * called from another thread. Every drawn position comes from the view width and the ratio of
 * progress to max.
 */
package com.valsaro.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带进度的圆形进度条，线程安全的View，可直接在线程中更新进度
 */
public class RoundProgressBar extends View {

    /**
     * 画笔对象
     */
    private Paint paint = new Paint();

    /**
     * 圆环的颜色
     */
    private int roundColor;

    /**
     * 圆环进度的颜色
     */
    private int progressColor;

    /**
     * 中间进度百分比的字符串的颜色
     */
    private int textColor;

    /**
     * 中间进度百分比的字符串的字体
     */
    private float textSize;

    /**
     * 圆环的宽度
     */
    private float roundWidth;

    /**
     * 最大进度
     */
    private int max;

    /**
     * 当前进度
     */
    private int progress;

    /**
     * 是否显示中间的进度
     */
    private boolean textIsDisplayable;

    /**
     * 进度的风格，实心或者空心
     */
    private int style;

    /**
     * Reused across draws and updated from the current size and roundWidth on every draw.
     */
    private RectF arcBounds;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Defaults when an attribute is absent are a red ring, green progress and text, 15 px
        // text, a 5 px ring, max 100, hidden text and style 0, the ring style.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        //获取自定义属性和默认值
        roundColor = attributes.getColor(R.styleable.RoundProgressBar_rpb_roundColor, Color.RED);
        progressColor = attributes.getColor(R.styleable.RoundProgressBar_rpb_roundProgressColor, Color.GREEN);
        textColor = attributes.getColor(R.styleable.RoundProgressBar_rpb_textColor, Color.GREEN);
        textSize = attributes.getDimension(R.styleable.RoundProgressBar_rpb_textSize, 15);
        roundWidth = attributes.getDimension(R.styleable.RoundProgressBar_rpb_roundWidth, 5);
        max = attributes.getInteger(R.styleable.RoundProgressBar_rpb_max, 100);
        textIsDisplayable = attributes.getBoolean(R.styleable.RoundProgressBar_rpb_textIsDisplayable, false);
        style = attributes.getInt(R.styleable.RoundProgressBar_rpb_style, 0);

        attributes.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Skips drawing when max is 0, which setMax allows, so the divisions below never divide by
        // zero.
        if (max <= 0)
            return;

        //画最外层的大圆环
        final int centre = getWidth() / 2;
        // Only the width is used, so the circle is centred at (width/2, width/2). The radius is
        // pulled in by half the stroke so the ring fits inside. For example, width 100 and
        // roundWidth 10 give centre 50 and radius 45.
        final int radius = (int) (centre - roundWidth / 2);

        //设置画笔相关属性
        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);

        canvas.drawCircle(centre, centre, radius, paint);

        //设置字的大小、定位、颜色等
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);

        // The percentage is truncated to a whole number. For example, progress 33 of max 200 gives
        // 3300 / 200 = 16.
        int percent = progress * 100 / max;
        float textWidth = paint.measureText(percent + "%");// 测量字体宽度，我们需要根据字体的宽度设置在圆环中间

        // Text appears only in ring style, only when enabled, and only once the percentage reaches
        // at least 1.
        if (textIsDisplayable && percent != 0 && style == 0) {
            // Centred horizontally by the measured width. Adding half the text size to the
            // baseline roughly centres the text vertically.
            canvas.drawText(percent + "%", centre - (textWidth / 2), centre + (textSize / 2), paint);
        }

        //设置进度弧的画笔
        paint.setStrokeWidth(roundWidth);
        paint.setColor(progressColor);
        if (arcBounds == null) {
            arcBounds = new RectF();
        }
        arcBounds.set(centre - radius, centre - radius, centre + radius, centre + radius);

        // Style values other than 0 and 1 draw no progress at all.
        switch (style) {
            case 0:
                paint.setStyle(Paint.Style.STROKE);
                // The sweep starts at the 3 o'clock position and runs clockwise in whole degrees.
                // For example, progress 1 of max 3 sweeps 120 degrees.
                canvas.drawArc(arcBounds, 0, 360 * progress / max, false, paint);
                break;
            case 1:
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0) {
                    // With useCenter true the arc closes through the centre, giving a filled pie
                    // slice.
                    canvas.drawArc(arcBounds, 0, 360 * progress / max, true, paint);  //圆形扇形
                }
                break;
        }
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     */
    public synchronized void setMax(int max) {
        // 0 is accepted and makes onDraw draw nothing. The current progress is not re-clamped
        // here, and no redraw is requested.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
     * 刷新界面调用postInvalidate()能在非UI线程刷新
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are clamped rather than rejected. For example, 150 with max 100 stores
        // 100.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            // postInvalidate queues the redraw on the UI thread, which is why this method can be
            // called from a worker thread.
            postInvalidate();
        }
    }

    public int getCricleColor() {
        return roundColor;
    }

    /**
     * This and the other appearance setters only store the value and request no redraw, so the
     * change appears at the next draw.
     */
    public void setCricleColor(int cricleColor) {
        this.roundColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return progressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.progressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

}
