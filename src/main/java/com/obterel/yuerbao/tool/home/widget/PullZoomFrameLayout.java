/*
 * FrameLayout that lets the user pull down to stretch a bound zoom view and then animates it back
 * to its resting height, calling a listener to refresh when the pull was long enough.
 * onInterceptTouchEvent takes over downward drags that start outside an optional click view,
 * onTouchEvent grows the height and spins a refresh indicator, and animateRestore runs the height
 * and rotation animations on release or cancel. The resting height comes from a one-shot global
 * layout listener set up by bindZoomView, which must be called before any pull.
 */
package com.obterel.yuerbao.tool.home.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class PullZoomFrameLayout extends FrameLayout {

    private View zoomView;
    private View refreshShowView;
    private View refreshHideView;
    /**
     * Drags over this view's on-screen area are left to the children instead of stretching.
     */
    private View clickView;
    /**
     * Resting height of zoomView, learned on first layout; restore animations target it and the
     * refresh threshold scales from it.
     */
    private int originalHeight;
    private float lastY;
    private float lastX;
    /**
     * downY and upY are raw screen positions of press and release; their gap decides whether a
     * finished restore triggers a refresh.
     */
    private float downY;
    private float upY;
    private RectF clickRect;
    private ZoomLayoutListener layoutListener = new ZoomLayoutListener();
    private ValueAnimator heightAnimator;
    private ObjectAnimator rotateAnimator;
    private PullToRefreshListener pullToRefreshListener;
    private SetHeightListener setHeightListener;
    private boolean zoomable;
    /**
     * animating is true while the height animation runs and blocks further stretching; pulling is
     * true once a stretch has been applied and lasts until that animation ends or is cancelled.
     */
    private boolean animating;
    private boolean pulling;

    public PullZoomFrameLayout(Context context) {
        this(context, null);
    }

    public PullZoomFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullZoomFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downY = event.getRawY();
                // lastY is only reset on press here, so the first move that reaches onTouchEvent
                // measures its delta from the press point.
                lastY = event.getRawY();
                lastX = event.getRawX();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float currentX = event.getRawX();
                float currentY = event.getRawY();
                float deltaX = Math.abs(currentX - lastX);
                float deltaY = currentY - lastY;
                // Takes over the gesture only when zooming is enabled and the move is downward and
                // more vertical than horizontal; deltaX is already absolute, so for example 20 px
                // down and 5 px sideways qualifies.
                if (zoomable && deltaY > 0 && deltaY > deltaX) {
                    if (!isInClickView(event.getRawX(), currentY)) { // 在点击范围之外，开始拉伸
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Taking over the release while pulling keeps children from treating the end of a
                // stretch as a tap.
                if (pulling) {
                    return true;
                }
                break;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    private boolean isInClickView(float x, float y) {
        // Raw event coordinates are screen coordinates, so they are tested against the view's
        // screen bounds, which are cached on first use and not recomputed afterwards.
        if (clickView != null && clickView.getVisibility() == VISIBLE) {
            if (clickRect == null) {
                int[] pos = new int[2];
                clickView.getLocationOnScreen(pos);
                clickRect = new RectF(pos[0], pos[1], pos[0] + clickView.getWidth(), pos[1] + clickView.getHeight());
            }
            return clickRect.contains(x, y);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                float currentY = event.getRawY();
                int deltaY = (int) (currentY - lastY);
                float deltaX = event.getRawX() - lastX;
                lastY = currentY;
                lastX = event.getRawX();
                // Needs vertical travel over twice the horizontal, with the finger still below its
                // press point; deltaY may be negative there, so moving back up shrinks the
                // stretch.
                if ((Math.abs(deltaY) > Math.abs(deltaX) * 2) && currentY > downY) { // 向下
                    if (!isInClickView(lastX, currentY)) {
                        pulling = true;
                        stretchHeight(deltaY);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture counts as zero travel, so its restore can never cross the
                // refresh threshold.
                upY = downY;
                if (pulling) {
                    animateRestore();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                upY = event.getRawY();
                if (pulling) {
                    animateRestore();
                }
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

    public void bindZoomView(View view, int minHeight) {
        zoomView = view;
        layoutListener.minHeight = minHeight;
        // The listener removes itself once it has a positive height; with both the measured height
        // and minHeight at zero it keeps listening.
        zoomView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void removeLayoutListener() {
        // Removal can run before any view is bound, so the null dereference that follows is caught
        // and printed.
        try {
            zoomView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void stretchHeight(int delta) {
        if (animating) return;
        // Height grows by a third of the finger travel, and the indicator turns by half of it in
        // the other direction: a 30 px move adds 10 px and subtracts 15 degrees; integer division
        // drops remainders, so moves under 3 px do not change the height.
        zoomView.getLayoutParams().height += delta / 3;
        zoomView.requestLayout();
        if (refreshShowView != null) {
            if (refreshShowView.getVisibility() != VISIBLE) {
                refreshShowView.setVisibility(VISIBLE);
            }
            refreshShowView.setRotation(refreshShowView.getRotation() - delta / 2);
        }
        if (refreshHideView != null && refreshHideView.getVisibility() == VISIBLE) {
            refreshHideView.setVisibility(GONE);
        }
    }


    private void animateRestore() {
        // Ignored while a restore is already running, so repeated release or cancel events start
        // only one.
        if (animating) return;
        if (refreshShowView != null) {
            if (rotateAnimator == null) {
                // Created once and reused; its values are replaced by setFloatValues before every
                // start.
                rotateAnimator = ObjectAnimator.ofFloat(refreshShowView, "rotation", 0f, 0f); // 先写一个frame
                rotateAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Undoes the swap done while stretching: the spinning indicator is hidden
                        // and the hidden view shown again.
                        refreshShowView.setVisibility(GONE);
                        if (refreshHideView != null && refreshHideView.getVisibility() != VISIBLE) {
                            refreshHideView.setVisibility(VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
            if (!rotateAnimator.isRunning()) {
                rotateAnimator.setFloatValues(refreshShowView.getRotation(), 0f);
                // Duration in milliseconds equals the degrees left to turn, so a 90 degree spin
                // unwinds in 90 ms.
                rotateAnimator.setDuration(Math.abs((int) refreshShowView.getRotation()));
                rotateAnimator.start();
            }
        }
        if (heightAnimator == null) {
            heightAnimator = ValueAnimator.ofInt(zoomView.getLayoutParams().height, originalHeight);
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    zoomView.getLayoutParams().height = (int) animation.getAnimatedValue();
                    zoomView.requestLayout();
                }
            });
            // One millisecond per pixel of stretch: a view pulled 120 px past its resting height
            // returns in 120 ms.
            heightAnimator.setDuration(Math.abs(zoomView.getLayoutParams().height - originalHeight));
            heightAnimator.setInterpolator(new DecelerateInterpolator());
            heightAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    pulling = false;
                    animating = false;
                    // Refreshes only when release travel exceeds four fifths of the resting
                    // height, for example more than 400 px for a 500 px view.
                    if (upY - downY > (4 * originalHeight / 5)) {
                        if (pullToRefreshListener != null) {
                            pullToRefreshListener.onPullToRefresh();
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled restore clears both flags but never calls the refresh listener.
                    pulling = false;
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        if (!heightAnimator.isRunning()) {
            // Start and end values are refreshed from the current height on every restore because
            // the animator object is reused between pulls.
            heightAnimator.setIntValues(zoomView.getLayoutParams().height, originalHeight);
            heightAnimator.setDuration(Math.abs(zoomView.getLayoutParams().height - originalHeight));
            heightAnimator.start();
        }
    }

    public void cancelAnimations() {
        // Dropping the animators makes the next restore build them again with fresh listeners.
        if (heightAnimator != null && heightAnimator.isRunning()) {
            heightAnimator.cancel();
            heightAnimator = null;
        }
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        removeLayoutListener();
    }

    public void setRefreshShowView(View view) {
        if (view != null) {
            refreshShowView = view;
        }
    }

    public void setRefreshHideView(View view) {
        if (view != null) {
            refreshHideView = view;
        }
    }

    public void setClickView(View view) {
        clickView = view;
    }

    public void setOnPullToRefreshListener(PullToRefreshListener listener) {
        pullToRefreshListener = listener;
    }

    public void setOnSetHeightListener(SetHeightListener listener) {
        setHeightListener = listener;
    }

    private class ZoomLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        public int minHeight;

        @Override
        public void onGlobalLayout() {
            // A view not yet measured reports 0, in which case minHeight is used if positive.
            originalHeight = zoomView.getHeight();
            if (originalHeight == 0 && minHeight > 0) {
                originalHeight = minHeight;
            }
            if (originalHeight > 0) {
                if (setHeightListener != null) {
                    setHeightListener.onHeightSet(originalHeight);
                }
                zoomView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    public interface PullToRefreshListener {
        void onPullToRefresh();
    }

    public interface SetHeightListener {
        void onHeightSet(int height);
    }
}
