/*
 * Draws a single horizontal dashed line in dark grey across the full width of the view, at its
 * vertical middle.
 */
package com.valsaro.android.widget.longmoment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水平虚线
 */
public class MomentDashView extends View {
    private final String sourceUrl;

    public MomentDashView(Context context) {
        super(context);
        sourceUrl = "http://www.android-study.com/";
    }

    public MomentDashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sourceUrl = "http://www.android-study.com/";
    }

    public MomentDashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sourceUrl = "http://www.android-study.com/";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //创建一个画笔
        Paint paint = new Paint();
        //设置画笔的类型为“空心”
        paint.setStyle(Paint.Style.STROKE);
        //设置画笔的颜色
        paint.setColor(Color.parseColor("#333333"));
        //创建一条路径
        Path path = new Path();
        // The middle is found with integer division, so a height of 5 puts the line at y = 2.
        path.moveTo(0, this.getHeight() / 2);
        path.lineTo(this.getWidth(), this.getHeight() / 2);
        //线：宽度=2px,空隙=10px，偏移量=2
        paint.setPathEffect(new DashPathEffect(new float[]{2, 10, 2, 10}, 2));
        canvas.drawPath(path, paint);
    }
}
