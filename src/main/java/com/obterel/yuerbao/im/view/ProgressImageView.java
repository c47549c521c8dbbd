/*
 * Image view that, once a progress value is set, dims the part of the image not yet covered by
 * progress and prints the percentage in its middle. setProgress turns the overlay on and requests
 * a redraw with postInvalidate, which may be called from any thread. onDraw paints the image first
 * and then the overlay, reusing one lazily created Paint and one bounds Rect across frames.
 */
package com.obterel.yuerbao.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ProgressImageView extends AppCompatImageView {

    public ProgressImageView(Context context) {
        super(context);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int progress;
    private boolean progressShown;
    private Paint paint;
    private Rect textBounds=new Rect();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(progressShown){
            if(paint==null){
                paint=new Paint();
                paint.setAntiAlias(true);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#70000000"));
            // The dark band shrinks from the top as progress rises: at height 200 and progress 30
            // it spans 0 to 200-60=140, leaving the bottom 60 pixels undimmed; progress is
            // expected in 0..100.
            canvas.drawRect(0,0,getWidth(),getHeight()-getHeight()*progress/100,paint);

            paint.setColor(Color.parseColor("#00000000"));
            canvas.drawRect(0,getHeight()-getHeight()*progress/100,getWidth(),getHeight(),paint);

            paint.setTextSize(30);
            paint.setColor(Color.parseColor("#FFFFFF"));
            paint.setStrokeWidth(2);
            // Centring uses the width of "100%" rather than of the drawn label, so the text's x
            // position stays fixed as the digits change.
            paint.getTextBounds("100%",0,"100%".length(),textBounds);
            canvas.drawText(progress+"%",getWidth()/2-textBounds.width()/2,getHeight()/2,paint);
        }
    }

    public void setProgress(int progress){
        // Once set, the overlay stays on; nothing in this class hides it again.
        progressShown=true;
        this.progress=progress;
        postInvalidate();
    }

}
