/*
 * Frame layout that stretches a bound child view while the user drags downward, then animates it
 * back to its measured height on release. onInterceptTouchEvent records the press and claims the
 * gesture once a downward move is seen. After that, onTouchEvent feeds each mostly vertical step
 * into applyPull, which grows the child's layout height by a third of the step. On release or
 * cancel, animateBack runs one reusable ValueAnimator from the current height to initialHeight,
 * which HeightMeasurer fills in after the child's first non-zero layout. The pullActive and
 * animating flags tie these stages together, and subclasses can hook progress, release and blocked
 * regions.
 */
package com.obterel.yuerbao.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class PullZoomFrameLayout extends FrameLayout {

    /**
     * When set and PatchProxy reports support, each guarded method hands its call to this redirect
     * instead of running its own body.
     */
    public static ChangeQuickRedirect patchRedirect;

    /**
     * Raw screen coordinates of the previous touch event, from which onTouchEvent measures each
     * move step.
     */
    private float lastX;

    private float lastY;

    /**
     * Raw Y of the press, used to accept only pulls below it and to measure total pull length.
     */
    private float downY;

    /**
     * Raw Y of the last release, compared with downY when the spring-back animation ends.
     */
    private float upY;

    // 拉伸动画
    private ValueAnimator heightAnimator;

    private View zoomView;

    /**
     * pullActive is set once a pull has changed the height and cleared when the animation
     * finishes; animating is true from animation start to end or cancel and blocks new pulls and
     * restarts.
     */
    private boolean pullActive;
    private boolean animating;

    /**
     * Height to return to, set by HeightMeasurer; it stays 0 until the child has been measured.
     */
    private int initialHeight;

    private HeightMeasurer layoutListener = new HeightMeasurer();

    private OnPullZoomEndListener pullZoomEndListener;

    private OnSetHeightListener setHeightListener;

    /**
     * Only the intercept path reads this flag; onTouchEvent does not check it.
     */
    private boolean zoomable; // 是否可拉伸

    // 返回 true 时该位置的下拉不触发缩放
    protected boolean isPullZoomBlocked(float rawX, float rawY) {
        // The default blocks nothing; both the intercept and touch paths pass raw screen
        // coordinates here.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Guarded entry: with a redirect installed and supported, the call is dispatched to it and
        // its Boolean result is returned.
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{ev}, this, patchRedirect, false, 8991)) {
            return (Boolean) PatchProxy.accessDispatch(new Object[]{ev}, this, patchRedirect, false, 8991);
        }
        // Only interception is decided here; lastY is not updated on moves, so the downward test
        // compares against the press position.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Press coordinates seed both downY and the last-position pair that onTouchEvent
                // later takes differences from.
                downY = ev.getRawY();
                lastY = ev.getRawY();
                lastX = ev.getRawX();
                break;

            case MotionEvent.ACTION_MOVE:
                float curY = ev.getRawY();
                // Any downward move since the press takes over the gesture unless the spot is
                // blocked; for example, a press at y=300 and a move to y=302 is enough.
                if (zoomable && curY > lastY && !isPullZoomBlocked(ev.getRawX(), curY)) {
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // Claiming the release while a pull is active keeps children from handling the end
                // of the drag as their own release.
                if (pullActive) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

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
    public boolean onTouchEvent(MotionEvent event) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{event}, this, patchRedirect, false, 8992)) {
            return (Boolean) PatchProxy.accessDispatch(new Object[]{event}, this, patchRedirect, false, 8992);
        }
        // Because lastY was left at the press position during interception, the first move here
        // gets a dy equal to the whole drag since the press.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float curY = event.getRawY();
                // dy is truncated to whole pixels; both deltas are per event because lastX and
                // lastY are overwritten right after.
                int dy = (int) (curY - lastY);
                float dx = event.getRawX() - lastX;
                lastY = curY;
                lastX = event.getRawX();
                // The vertical step must exceed twice the horizontal one: dy=10 with dx=4 passes
                // (10 > 8), but dx=6 fails. The finger must also be below the press point, so an
                // upward step still below it gives a negative dy and shrinks the view.
                if (Math.abs(dy) > Math.abs(dx) * 2.0F && curY > downY && !isPullZoomBlocked(lastX, curY)) {
                    pullActive = true;
                    applyPull(dy);
                }
                break;

            case MotionEvent.ACTION_UP:
                upY = event.getRawY();
                // The view springs back only if this gesture actually stretched it.
                if (pullActive) {
                    animateBack();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if (pullActive) {
                    animateBack();
                }
                break;
        }
        // The result is whatever FrameLayout reports; the pull handling above does not change it.
        return super.onTouchEvent(event);
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

    public void bindZoomView(View zoomView, int initHeight) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{zoomView, initHeight}, this, patchRedirect, false, 8993)) {
            PatchProxy.accessDispatchVoid(new Object[]{zoomView, initHeight}, this, patchRedirect, false, 8993);
            return;
        }
        this.zoomView = zoomView;
        // The fallback is used only if the child still measures 0 at layout; the listener removes
        // itself once a positive height is known.
        layoutListener.fallbackHeight = initHeight;
        this.zoomView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Receives the raw per-event step in pixels, before the division by three, and is not called
     * while animating.
     */
    protected void onZoomProgress(int progress) {

    }

    private void applyPull(int pullLength) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{pullLength}, this, patchRedirect, false, 8995)) {
            PatchProxy.accessDispatchVoid(new Object[]{pullLength}, this, patchRedirect, false, 8995);
            return;
        }
        // Pulls are ignored while the spring-back runs, so the animator and the finger do not both
        // set the height.
        if (animating) {
            return;
        }

        onZoomProgress(pullLength);
        // Only a third of the finger movement is applied, with integer truncation: dy=10 adds 3,
        // dy=-10 removes 3, and dy=2 adds nothing.
        zoomView.getLayoutParams().height += pullLength / 3;
        zoomView.requestLayout();
    }

    /**
     * Called on each accepted release, before the animator starts.
     */
    protected void onPullRelease() {}

    private void animateBack() {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 8996)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 8996);
            return;
        }
        // A release that arrives during a running animation is dropped.
        if (animating) {
            return;
        }

        onPullRelease();
        // Built only on the first release; each run refreshes the start height and duration.
        if (heightAnimator == null) {
            heightAnimator = ValueAnimator.ofInt(zoomView.getLayoutParams().height, initialHeight);
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                public static ChangeQuickRedirect patchRedirect;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (patchRedirect != null && PatchProxy.isSupport(new Object[]{animation}, this, patchRedirect, false, 8986)) {
                        PatchProxy.accessDispatchVoid(new Object[]{animation}, this, patchRedirect, false, 8986);
                        return;
                    }
                    // Each frame writes the interpolated height straight into the child's layout
                    // params.
                    int val = (Integer) animation.getAnimatedValue();
                    zoomView.getLayoutParams().height = val;
                    zoomView.requestLayout();
                }
            });
            heightAnimator.setDuration(Math.abs(zoomView.getLayoutParams().height - initialHeight));
            heightAnimator.setInterpolator(new DecelerateInterpolator());
            heightAnimator.addListener(new Animator.AnimatorListener() {

                public static ChangeQuickRedirect patchRedirect;

                @Override
                public void onAnimationStart(Animator animation) {
                    if (patchRedirect != null && PatchProxy.isSupport(new Object[]{animation}, this, patchRedirect, false, 8987)) {
                        PatchProxy.accessDispatchVoid(new Object[]{animation}, this, patchRedirect, false, 8987);
                        return;
                    }
                    // This flag blocks applyPull and further animateBack calls until the animation
                    // ends or is cancelled.
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (patchRedirect != null && PatchProxy.isSupport(new Object[]{animation}, this, patchRedirect, false, 8988)) {
                        PatchProxy.accessDispatchVoid(new Object[]{animation}, this, patchRedirect, false, 8988);
                        return;
                    }
                    pullActive = false;
                    animating = false;
                    // The end listener fires only for long drags: with initialHeight 500 the
                    // threshold is 500*4/5 = 400, so a release 401 px below the press qualifies.
                    if (upY - downY > initialHeight * 4 / 5 && pullZoomEndListener != null) {
                        pullZoomEndListener.onPullZoomEnd();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (patchRedirect != null && PatchProxy.isSupport(new Object[]{animation}, this, patchRedirect, false, 8989)) {
                        PatchProxy.accessDispatchVoid(new Object[]{animation}, this, patchRedirect, false, 8989);
                        return;
                    }
                    // Cancel resets the flags but does not notify the end listener.
                    pullActive = false;
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }

        if (!heightAnimator.isRunning()) {
            heightAnimator.setIntValues(zoomView.getLayoutParams().height, initialHeight);
            // Duration is one millisecond per pixel of travel, so a stretched height of 800
            // returning to 500 runs for 300 ms.
            heightAnimator.setDuration(Math.abs(zoomView.getLayoutParams().height - initialHeight));
            heightAnimator.start();
        }
    }

    /**
     * Runs on each global layout of the child until a positive height is found, then stores it as
     * initialHeight, reports it and unregisters; if both the measured and fallback heights are 0,
     * it keeps listening.
     */
    private class HeightMeasurer implements ViewTreeObserver.OnGlobalLayoutListener {

        public static ChangeQuickRedirect patchRedirect;

        public int fallbackHeight;

        @Override
        public void onGlobalLayout() {
            if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 8990)) {
                PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 8990);
                return;
            }
            initialHeight = zoomView.getHeight();
            if (initialHeight == 0 && fallbackHeight > 0) {
                initialHeight = fallbackHeight;
            }
            if (initialHeight > 0) {
                if (setHeightListener != null) {
                    setHeightListener.onHeightSet(initialHeight);
                }
                zoomView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    /**
     * Notified when a spring-back finishes after a drag long enough to pass the threshold in
     * onAnimationEnd.
     */
    public interface OnPullZoomEndListener {

        void onPullZoomEnd();
    }

    /**
     * Receives initialHeight when HeightMeasurer first finds a positive value after a bind.
     */
    public interface OnSetHeightListener {

        void onHeightSet(int height);
    }

    public void setOnPullZoomEndListener(OnPullZoomEndListener listener) {
        pullZoomEndListener = listener;
    }

    public void setOnSetHeightListener(OnSetHeightListener listener) {
        setHeightListener = listener;
    }
}
