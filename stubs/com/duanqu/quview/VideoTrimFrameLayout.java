/* Stand-in for the Qupai SDK's views (not served): the frame over the video to cut; it reports its size changes
 * and the finger's drags over it (to move the picture inside the frame). */
package com.duanqu.quview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class VideoTrimFrameLayout extends FrameLayout {

    public interface OnVideoScrollCallBack {
        void onVideoScroll(float distanceX, float distanceY);
    }

    private SizeChangedNotifier.Listener sizeListener;
    private OnVideoScrollCallBack scrollCallBack;
    private float lastX;
    private float lastY;

    public VideoTrimFrameLayout(Context context) {
        super(context);
    }

    public VideoTrimFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(SizeChangedNotifier.Listener listener) {
        sizeListener = listener;
    }

    public void setOnScrollCallBack(OnVideoScrollCallBack callBack) {
        scrollCallBack = callBack;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null) {
            sizeListener.onSizeChanged(this, w, h, oldw, oldh);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scrollCallBack != null) {
                    scrollCallBack.onVideoScroll(lastX - event.getX(), lastY - event.getY());
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
