/* Stand-in for the Qupai SDK's views (not served): the bar under the video to cut, with a left and a right thumb
 * (in percent of the video) that keep at least progressMinDiff apart, and a mark where the video is playing. */
package com.duanqu.quview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VideoSliceSeekBar extends View {

    public interface SeekBarChangeListener {
        /** whichThumb: 0 the left thumb, 1 the right one. */
        void SeekBarValueChanged(float leftThumb, float rightThumb, int whichThumb);

        void onSeekStart();

        void onSeekEnd();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SeekBarChangeListener listener;
    private float left = 0;
    private float right = 100;
    private int progressMinDiff;
    private boolean showFrameProgress;
    private float frameProgress;
    private int dragging = -1;

    public VideoSliceSeekBar(Context context) {
        super(context);
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public void showFrameProgress(boolean show) {
        showFrameProgress = show;
        invalidate();
    }

    /** Where the video is playing, 0 to 1. */
    public void setFrameProgress(float progress) {
        frameProgress = progress;
        invalidate();
    }

    private float toX(float percent) {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * percent / 100f;
    }

    private float toPercent(float x) {
        int track = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
        return Math.max(0, Math.min(100, (x - getPaddingLeft()) * 100f / track));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        paint.setColor(0x80000000);
        canvas.drawRect(getPaddingLeft(), 0, toX(left), h, paint);
        canvas.drawRect(toX(right), 0, getWidth() - getPaddingRight(), h, paint);
        paint.setColor(Color.WHITE);
        float thumb = getResources().getDisplayMetrics().density * 4;
        canvas.drawRect(toX(left) - thumb, 0, toX(left), h, paint);
        canvas.drawRect(toX(right), 0, toX(right) + thumb, h, paint);
        if (showFrameProgress) {
            float x = toX(100 * frameProgress);
            paint.setColor(Color.YELLOW);
            canvas.drawRect(x - 1, 0, x + 1, h, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float percent = toPercent(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = Math.abs(percent - left) <= Math.abs(percent - right) ? 0 : 1;
                if (listener != null) {
                    listener.onSeekStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 0) {
                    left = Math.min(percent, right - progressMinDiff);
                    left = Math.max(0, left);
                } else if (dragging == 1) {
                    right = Math.max(percent, left + progressMinDiff);
                    right = Math.min(100, right);
                }
                invalidate();
                if (listener != null && dragging >= 0) {
                    listener.SeekBarValueChanged(left, right, dragging);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = -1;
                if (listener != null) {
                    listener.onSeekEnd();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
