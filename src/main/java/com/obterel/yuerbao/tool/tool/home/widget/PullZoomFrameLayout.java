/*
 * Turns a downward drag into extra height for a header view and then animates it back.
 * onInterceptTouchEvent takes over a gesture once a zoomable drag moves downward past the touch
 * slop outside clickView. onTouchEvent then passes each mostly vertical step to stretch, which
 * adds a third of the step to zoomView's layout height and turns refreshShowView. On up or cancel,
 * resetHeight animates the height back to headerHeight and the rotation back to zero, and calls
 * onPullZoomEnd when the finger moved more than four fifths of headerHeight. headerHeight comes
 * from HeightListener after setZoomView, so setOnSetHeightListener must be called before the first
 * layout pass and setClickView before any move.
 */
package com.obterel.yuerbao.tool.tool.home.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 下拉拉伸 Layout
 */
public class PullZoomFrameLayout extends FrameLayout {

    /**
     * When this is non-null, each guarded method first asks PatchProxy whether to handle the call;
     * if it does, the method returns PatchProxy's result and skips its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Read only in onInterceptTouchEvent, so it controls whether this layout takes a drag away
     * from its children.
     */
    private boolean zoomable;
    /**
     * Set on the first accepted stretch step and cleared when heightAnimator ends or is cancelled;
     * while it is true, up and cancel events start resetHeight.
     */
    private boolean pulling;
    /**
     * True from the start of heightAnimator until it ends or is cancelled; stretch and resetHeight
     * do nothing meanwhile, so drags during the snap-back are ignored.
     */
    private boolean animating;

    private View zoomView;
    /**
     * Raw Y of the last ACTION_DOWN; a step only stretches while the finger is below it, and upY
     * minus this value decides the end callback.
     */
    private float downY;
    private float upY;
    /**
     * Previous raw position; onTouchEvent overwrites both on every move, so each delta is the step
     * since the last event, not since the down.
     */
    private float lastY;
    private float lastX;
    /**
     * Resting header height that the snap-back returns to; it stays 0 until HeightListener finds a
     * positive height.
     */
    private int headerHeight;

    private ObjectAnimator rotateAnimator;
    private ValueAnimator heightAnimator;
    private View refreshShowView;
    private View refreshHideView;

    /**
     * Screen rectangle of clickView, computed on first use and never recomputed afterwards.
     */
    private RectF clickRect;
    private View clickView;
    private OnPullZoomEndListener pullZoomEndListener;

    private OnSetHeightListener setHeightListener;
    /**
     * Single listener instance, so setZoomView and removeHeightListener add and remove the same
     * object.
     */
    private HeightListener heightListener = new HeightListener();

    public PullZoomFrameLayout(Context context) {
        this(context, null);
    }

    public PullZoomFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullZoomFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Records the down position and decides whether to take the gesture from the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{ev}, this, changeQuickRedirect, false, 3907)) {
            return (Boolean) PatchProxy.accessDispatch(new Object[]{ev}, this, changeQuickRedirect, false, 3907);
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used, so the values stay comparable while the
                    // header changes size under the finger.
                    downY = ev.getRawY();
                    lastY = ev.getRawY();
                    lastX = ev.getRawX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float currentY = ev.getRawY();
                    // Before interception only ACTION_DOWN has set lastY, so a move more than the
                    // touch slop below the down point is taken, unless it is over clickView.
                    if (zoomable && currentY - lastY > ViewConfiguration.get(getContext()).getScaledTouchSlop() && !isInClickView(ev.getRawX(), currentY)) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // If an up still arrives here while a pull is active, it is taken so that
                    // children do not receive it.
                    if (pulling) {
                        return true;
                    }
            }
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Returns true only when clickView is VISIBLE and the point lies inside its cached screen
     * rectangle; an invisible or gone clickView counts as outside, and clickView must already be
     * set.
     */
    private boolean isInClickView(float rawX, float rawY) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{new Float(rawX), new Float(rawY)}, this, changeQuickRedirect, false, 3908)) {
            return (Boolean) PatchProxy.accessDispatch(new Object[]{new Float(rawX), new Float(rawY)}, this, changeQuickRedirect, false, 3908);
        } else if (clickView.getVisibility() == View.VISIBLE) {
            if (clickRect == null) {
                int[] locations = new int[2];
                clickView.getLocationOnScreen(locations);
                clickRect = new RectF(locations[0], locations[1], locations[0] + clickView.getWidth(), locations[1] + clickView.getHeight());
            }
            return clickRect.contains(rawX, rawY);
        }
        return false;
    }

    /**
     * Turns accepted moves into stretch steps and starts the snap-back when the finger lifts or
     * the gesture is cancelled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{event}, this, changeQuickRedirect, false, 3909)) {
            return (Boolean) PatchProxy.accessDispatch(new Object[]{event}, this, changeQuickRedirect, false, 3909);
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    float currentY = event.getRawY();
                    // The cast drops the fraction, but lastY still advances by the full amount, so
                    // sub-pixel movement adds nothing.
                    int deltaY = (int) (currentY - lastY);
                    float delatX = event.getRawX() - lastX;
                    lastY = currentY;
                    lastX = event.getRawX();
                    // The step must be more than twice the horizontal motion: deltaY 12 with
                    // deltaX 5 passes because 12 > 10, while deltaX 6 fails. An upward step is
                    // also accepted while the finger stays below downY, and its negative delta
                    // shrinks the header.
                    if (Math.abs(deltaY) > Math.abs(delatX) * 2 && currentY > downY && !isInClickView(lastX, currentY)) {
                        pulling = true;
                        stretch(deltaY);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Recorded only on ACTION_UP, for the distance check in heightAnimator's end
                    // listener.
                    upY = event.getRawY();
                    if (pulling) {
                        resetHeight();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (pulling) {
                        resetHeight();
                    }
                    break;
            }
            return super.onTouchEvent(event);
        }
    }

    /**
     * 设置可以拉伸
     */
    public void setZoomable(boolean zoomable) {
        // Only changes whether new drags are intercepted; it does not stop a stretch that is
        // already under way.
        this.zoomable = zoomable;
    }

    /**
     * 设置可以拉伸的 View
     */
    public void setZoomView(View view, int defaultHeight) {
        // defaultHeight is the fallback for HeightListener when zoomView still measures 0; the
        // listener removes itself once it has a positive height.
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{view, new Integer(defaultHeight)}, this, changeQuickRedirect, false, 3910)) {
            PatchProxy.accessDispatchVoid(new Object[]{view, new Integer(defaultHeight)}, this, changeQuickRedirect, false, 3910);
        } else {
            zoomView = view;
            heightListener.defaultHeight = defaultHeight;
            zoomView.getViewTreeObserver().addOnGlobalLayoutListener(heightListener);
        }
    }

    /**
     * Any exception here, including one from zoomView not being set, is printed and swallowed.
     */
    private void removeHeightListener() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3911)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 3911);
        } else {
            try {
                zoomView.getViewTreeObserver().removeOnGlobalLayoutListener(heightListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Integer division sets the scale: a step of 12 adds 4 px of height and turns the indicator by
     * -6 degrees, while a step of 2 adds no height and 1 degree of rotation. The layout params are
     * changed in place, so requestLayout is needed for the new height to apply.
     */
    private void stretch(int height) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(height)}, this, changeQuickRedirect, false, 3912)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Integer(height)}, this, changeQuickRedirect, false, 3912);
        } else if (!animating) {
            zoomView.getLayoutParams().height += height / 3;
            zoomView.requestLayout();
            if (refreshShowView != null) {
                if (refreshShowView.getVisibility() != View.VISIBLE) {
                    refreshShowView.setVisibility(View.VISIBLE);
                }
                refreshShowView.setRotation(refreshShowView.getRotation() - height / 2);
            }
            if (refreshHideView != null && refreshHideView.getVisibility() == View.VISIBLE) {
                refreshHideView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the rotation and height animations back to rest. It does nothing while animating, and
     * each animator is reused and left alone if it is already running.
     */
    private void resetHeight() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3913)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 3913);
        } else if (!animating) {
            if (refreshShowView != null) {
                // Built once; its end listener hides refreshShowView and shows refreshHideView,
                // which reverses what stretch did.
                if (rotateAnimator == null) {
                    rotateAnimator = ObjectAnimator.ofFloat(refreshShowView, "rotation", 0, 0);
                    rotateAnimator.addListener(new Animator.AnimatorListener() {

                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{animation}, this, changeQuickRedirect, false, 3901)) {
                                PatchProxy.accessDispatchVoid(new Object[]{animation}, this, changeQuickRedirect, false, 3901);
                            } else {
                                refreshShowView.setVisibility(View.GONE);
                                if (refreshHideView != null && refreshHideView.getVisibility() != View.VISIBLE) {
                                    refreshHideView.setVisibility(View.VISIBLE);
                                }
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
                    rotateAnimator.setFloatValues(refreshShowView.getRotation(), 0);
                    // The duration in milliseconds equals the rotation in degrees: at -90 degrees
                    // the turn back to 0 takes 90 ms.
                    rotateAnimator.setDuration(Math.abs((int) refreshShowView.getRotation()));
                    rotateAnimator.start();
                }
            }

            // Built once with its listeners; its start values are replaced before every start
            // further down.
            if (heightAnimator == null) {
                heightAnimator = ValueAnimator.ofInt(zoomView.getLayoutParams().height, headerHeight);
                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{animation}, this, changeQuickRedirect, false, 3902)) {
                            PatchProxy.accessDispatchVoid(new Object[]{animation}, this, changeQuickRedirect, false, 3902);
                        } else {
                            // Each frame writes the animated height straight into the layout
                            // params.
                            zoomView.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                            zoomView.requestLayout();
                        }
                    }
                });
                heightAnimator.setDuration(Math.abs(zoomView.getLayoutParams().height - headerHeight));
                heightAnimator.setInterpolator(new DecelerateInterpolator());
                heightAnimator.addListener(new Animator.AnimatorListener() {

                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{animation}, this, changeQuickRedirect, false, 3903)) {
                            PatchProxy.accessDispatchVoid(new Object[]{animation}, this, changeQuickRedirect, false, 3903);
                        } else {
                            animating = true;
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{animation}, this, changeQuickRedirect, false, 3904)) {
                            PatchProxy.accessDispatchVoid(new Object[]{animation}, this, changeQuickRedirect, false, 3904);
                        } else {
                            pulling = false;
                            animating = false;
                            // Integer arithmetic: with headerHeight 250 the limit is 200, so a
                            // finger travel of 201 px from down to up fires onPullZoomEnd. This
                            // measures finger travel, not how far the header stretched.
                            if (upY - downY > headerHeight * 4 / 5 && pullZoomEndListener != null) {
                                pullZoomEndListener.onPullZoomEnd();
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{animation}, this, changeQuickRedirect, false, 3905)) {
                            PatchProxy.accessDispatchVoid(new Object[]{animation}, this, changeQuickRedirect, false, 3905);
                        } else {
                            // A cancelled snap-back clears both flags but never fires
                            // onPullZoomEnd.
                            pulling = false;
                            animating = false;
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
            // Takes the current height as the start value, so the duration is one millisecond per
            // pixel: going from 400 back to 250 takes 150 ms with deceleration.
            if (!heightAnimator.isRunning()) {
                heightAnimator.setIntValues(zoomView.getLayoutParams().height, headerHeight);
                heightAnimator.setDuration(Math.abs(zoomView.getLayoutParams().height - headerHeight));
                heightAnimator.start();
            }
        }
    }

    /**
     * Cancelling heightAnimator runs its cancel listener, which clears pulling and animating. Only
     * running animators are set to null, so resetHeight rebuilds just those with fresh listeners.
     */
    public void cancelAnimations() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3914)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 3914);
        } else {
            if (heightAnimator != null && heightAnimator.isRunning()) {
                heightAnimator.cancel();
                heightAnimator = null;
            }
            if (rotateAnimator != null && rotateAnimator.isRunning()) {
                rotateAnimator.cancel();
                rotateAnimator = null;
            }
            // Also stops waiting for the header height if it has not yet been found.
            removeHeightListener();
        }
    }

    /**
     * A null view is ignored and the previous one is kept; the same applies to setRefreshHideView.
     */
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

    /**
     * 不响应滑动的 View
     */
    public void setClickView(View view) {
        // Drags that start or move over this view's screen area are neither intercepted nor turned
        // into stretch steps.
        clickView = view;
    }

    /**
     * 设置拉伸结束监听器
     */
    public void setOnPullZoomEndListener(OnPullZoomEndListener pullZoomEndListener) {
        this.pullZoomEndListener = pullZoomEndListener;
    }

    public void setOnSetHeightListener(OnSetHeightListener setHeightListener) {
        this.setHeightListener = setHeightListener;
    }

    /**
     * Called after a snap-back finishes normally, if the finger travelled more than four fifths of
     * headerHeight.
     */
    public interface OnPullZoomEndListener {

        void onPullZoomEnd();
    }

    /**
     * Receives the resting header height once, when HeightListener first finds it.
     */
    public interface OnSetHeightListener {

        void onHeightSet(int height);
    }

    /**
     * Runs on every global layout pass until zoomView has a positive height, or defaultHeight
     * provides one. It then sets headerHeight, reports it and unregisters itself; if both values
     * are 0, it keeps listening.
     */
    private class HeightListener implements ViewTreeObserver.OnGlobalLayoutListener {

        public static ChangeQuickRedirect changeQuickRedirect;

        public int defaultHeight;

        @Override
        public void onGlobalLayout() {
            if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3906)) {
                PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 3906);
            } else {
                headerHeight = zoomView.getHeight();
                if (headerHeight == 0 && defaultHeight > 0) {
                    headerHeight = defaultHeight;
                }
                if (headerHeight > 0) {
                    setHeightListener.onHeightSet(headerHeight);
                    zoomView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        }
    }
}
