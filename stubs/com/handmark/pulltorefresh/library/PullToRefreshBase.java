/* Stand-in for Chris Banes' Android-PullToRefresh library (not served): a LinearLayout that holds
   a header, the refreshable view and a footer. When the refreshable view is at its start (or end)
   and the user pulls past the header size and lets go, the layout shows the header and calls the
   OnRefreshListener; onRefreshComplete hides it again. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * Pull-to-refresh layout: the refreshable view sits in a frame between a header and a footer that
 * negative padding keeps out of sight. Touch interception starts a drag once the subclass reports
 * the view at its start or end. pullEvent then scrolls the whole layout by half the finger travel
 * and moves the state from pull to release. Letting go past the loading layout's size enters
 * REFRESHING and calls the listener, and onRefreshComplete resets. In this stub the resets and the
 * refreshing position jump straight into place, where the library animates them.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        boolean permitsPullToRefresh() {
            return this != DISABLED && this != MANUAL_REFRESH_ONLY;
        }

        boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
        }
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Sets the background of the header and the footer together. */
    public class LoadingLayoutProxy {
        public void setBackground(int color) {
            mHeaderLayout.setBackgroundColor(color);
            mFooterLayout.setBackgroundColor(color);
        }

        public void setPullLabel(CharSequence text) {
            mHeaderLayout.setPullLabel(text);
            mFooterLayout.setPullLabel(text);
        }

        public void setReleaseLabel(CharSequence text) {
            mHeaderLayout.setReleaseLabel(text);
            mFooterLayout.setReleaseLabel(text);
        }

        public void setRefreshingLabel(CharSequence text) {
            mHeaderLayout.setRefreshingLabel(text);
            mFooterLayout.setRefreshingLabel(text);
        }
    }

    private static final float FRICTION = 2.0f;

    protected T mRefreshableView;
    private FrameLayout mRefreshableViewWrapper;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;

    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private boolean mScrollingWhileRefreshingEnabled;
    private boolean mKeyboardIgnore;

    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    private int mTouchSlop;
    private boolean mIsBeingDragged;
    private float mInitialMotion;
    private float mLastMotion;
    private float mLastOtherMotion;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        mMode = mode;
        init(context, null);
    }

    public abstract Orientation getPullToRefreshScrollDirection();

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /**
     * Only the refreshable view receives the attributes here. The library also reads its own
     * styled attributes from them, such as the pull mode, so a mode set in a layout file has no
     * effect in this stub.
     */
    private void init(Context context, AttributeSet attrs) {
        setOrientation(getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? HORIZONTAL : VERTICAL);
        setGravity(Gravity.CENTER);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.addView(mRefreshableViewWrapper, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mHeaderLayout = new LoadingLayout(context, Mode.PULL_FROM_START, getPullToRefreshScrollDirection(), null);
        mFooterLayout = new LoadingLayout(context, Mode.PULL_FROM_END, getPullToRefreshScrollDirection(), null);
        updateUIForMode();
    }

    /**
     * Children added from a layout file go into the refreshable view when it is a ViewGroup.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    private boolean isVertical() {
        return getPullToRefreshScrollDirection() == Orientation.VERTICAL;
    }

    private void updateUIForMode() {
        if (mHeaderLayout.getParent() == this) {
            removeView(mHeaderLayout);
        }
        if (mFooterLayout.getParent() == this) {
            removeView(mFooterLayout);
        }
        LinearLayout.LayoutParams lp = isVertical()
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (mMode.showHeaderLoadingLayout()) {
            super.addView(mHeaderLayout, 0, lp);
        }
        if (mMode.showFooterLoadingLayout()) {
            super.addView(mFooterLayout, -1, new LinearLayout.LayoutParams(lp));
        }
        refreshLoadingViewsSize();
        mCurrentMode = (mMode != Mode.BOTH) ? mMode : Mode.PULL_FROM_START;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // a change of height alone is the soft keyboard opening or closing: with the keyboard
        // ignored the loading layouts keep their size and place
        if (!(mKeyboardIgnore && w == oldw && isVertical())) {
            refreshLoadingViewsSize();
        }
        // the refreshable view fills the visible area; the loading layouts sit outside it
        ViewGroup.LayoutParams lp = mRefreshableViewWrapper.getLayoutParams();
        if (isVertical() && lp.height != h) {
            lp.height = h;
            mRefreshableViewWrapper.requestLayout();
        } else if (!isVertical() && lp.width != w) {
            lp.width = w;
            mRefreshableViewWrapper.requestLayout();
        }
        // this runs within a layout pass, which drops the request above: another pass lays the wrapper out at its size
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    private int headerSize() {
        return isVertical() ? mHeaderLayout.getMeasuredHeight() : mHeaderLayout.getMeasuredWidth();
    }

    private int footerSize() {
        return isVertical() ? mFooterLayout.getMeasuredHeight() : mFooterLayout.getMeasuredWidth();
    }

    /** Hides the loading layouts with negative padding: only the refreshable view shows at rest. */
    private void refreshLoadingViewsSize() {
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mHeaderLayout.measure(isVertical() ? MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 1), MeasureSpec.EXACTLY) : spec, spec);
        mFooterLayout.measure(isVertical() ? MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 1), MeasureSpec.EXACTLY) : spec, spec);
        int start = mMode.showHeaderLoadingLayout() ? -headerSize() : 0;
        int end = mMode.showFooterLoadingLayout() ? -footerSize() : 0;
        if (isVertical()) {
            setPadding(getPaddingLeft(), start, getPaddingRight(), end);
        } else {
            setPadding(start, getPaddingTop(), end, getPaddingBottom());
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    public final void setMode(Mode mode) {
        if (mode != mMode) {
            mMode = mode;
            updateUIForMode();
        }
    }

    public final boolean isPullToRefreshEnabled() {
        return mMode.permitsPullToRefresh();
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
    }

    public final State getState() {
        return mState;
    }

    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        mScrollingWhileRefreshingEnabled = enabled;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /** Screens with an input box at the bottom: the keyboard's resizes leave the loading layouts alone. */
    public void setKeyboardIngore(boolean ignore) {
        mKeyboardIgnore = ignore;
    }

    public final LoadingLayoutProxy getLoadingLayoutProxy() {
        return new LoadingLayoutProxy();
    }

    public void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    public final void setRefreshing() {
        setRefreshing(true);
    }

    /**
     * Shows the refreshing header (when doScroll) and calls the listener, as a pull would.
     */
    public final void setRefreshing(boolean doScroll) {
        if (!isRefreshing()) {
            mCurrentMode = mMode.showHeaderLoadingLayout() || !mMode.showFooterLoadingLayout() ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
            setState(State.MANUAL_REFRESHING, doScroll);
        }
    }

    private void setState(State state) {
        setState(state, true);
    }

    private void setState(State state, boolean doScroll) {
        mState = state;
        LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
        switch (state) {
            case RESET:
                mIsBeingDragged = false;
                mHeaderLayout.reset();
                mFooterLayout.reset();
                // This jumps back at once, whereas the library scrolls back smoothly on reset.
                setHeaderScroll(0);
                break;
            case PULL_TO_REFRESH:
                layout.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                layout.releaseToRefresh();
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                layout.refreshing();
                if (doScroll) {
                    // This jumps to show the loading layout, and the listener below runs at once.
                    // The library animates this scroll and calls the listener only when the scroll
                    // ends.
                    setHeaderScroll(mCurrentMode == Mode.PULL_FROM_END ? footerSize() : -headerSize());
                }
                callRefreshListener();
                break;
        }
    }

    private void callRefreshListener() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mCurrentMode == Mode.PULL_FROM_END) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    protected final void setHeaderScroll(int value) {
        if (isVertical()) {
            scrollTo(0, value);
        } else {
            scrollTo(value, 0);
        }
    }

    private boolean isReadyForPull() {
        switch (mMode) {
            case PULL_FROM_START:
                return isReadyForPullStart();
            case PULL_FROM_END:
                return isReadyForPullEnd();
            case BOTH:
                return isReadyForPullStart() || isReadyForPullEnd();
            default:
                return false;
        }
    }

    private float primary(MotionEvent event) {
        return isVertical() ? event.getY() : event.getX();
    }

    private float other(MotionEvent event) {
        return isVertical() ? event.getX() : event.getY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    mLastMotion = mInitialMotion = primary(event);
                    mLastOtherMotion = other(event);
                    mIsBeingDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
                    return true;
                }
                if (isReadyForPull()) {
                    float diff = primary(event) - mLastMotion;
                    float otherDiff = Math.abs(other(event) - mLastOtherMotion);
                    if (Math.abs(diff) > mTouchSlop && Math.abs(diff) > otherDiff) {
                        if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
                            mLastMotion = primary(event);
                            mIsBeingDragged = true;
                            if (mMode == Mode.BOTH) {
                                mCurrentMode = Mode.PULL_FROM_START;
                            }
                        } else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
                            mLastMotion = primary(event);
                            mIsBeingDragged = true;
                            if (mMode == Mode.BOTH) {
                                mCurrentMode = Mode.PULL_FROM_END;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled()) {
            return false;
        }
        if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    mLastMotion = mInitialMotion = primary(event);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    mLastMotion = primary(event);
                    pullEvent();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mState == State.RELEASE_TO_REFRESH && (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
                        setState(State.REFRESHING);
                    } else if (isRefreshing()) {
                        // A release during a refresh jumps back at once here, where the library
                        // smooth-scrolls back.
                        setHeaderScroll(0);
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private void pullEvent() {
        int newScroll;
        int itemDimension;
        if (mCurrentMode == Mode.PULL_FROM_END) {
            newScroll = Math.round(Math.max(mInitialMotion - mLastMotion, 0) / FRICTION);
            itemDimension = footerSize();
        } else {
            newScroll = Math.round(Math.min(mInitialMotion - mLastMotion, 0) / FRICTION);
            itemDimension = headerSize();
        }
        setHeaderScroll(newScroll);
        if (newScroll != 0 && !isRefreshing()) {
            if (mState != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScroll)) {
                setState(State.PULL_TO_REFRESH);
            } else if (mState == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScroll)) {
                setState(State.RELEASE_TO_REFRESH);
            }
        }
    }
}
