/*
 * Extends the pull-to-refresh list so that its inner ListView adds a footer and asks an
 * OnLoadMoreHelper for more items when the user scrolls to the end. The outer class builds the
 * inner list and passes load-more completion, failure and refresh completion to it.
 * LoadMoreListView registers itself as its own scroll listener. onScroll records the visible range
 * and adds a loading footer, and onLoadMoreCompleted or onLoadMoreFailed removes or swaps that
 * footer. When enabled, a "completed" footer appears once the helper reports that nothing more can
 * load. The inner list also pins a sticky header drawn over its rows and reports finished vertical
 * swipes to an OnExtraTouchListener.
 */
package com.handmark.pulltorefresh.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class AutoLoadMoreListView extends PullToRefreshListView {

    /**
     * In AUTO mode onLoadMore is called as soon as the loading footer is added. In MANUAL mode a
     * footer is shown and loading starts only when it is clicked.
     */
    public static enum LoadMode {
        AUTO, MANUAL;
    }

    /**
     * canLoadMore is checked before each loading footer is added, and again after a load or
     * refresh completes to decide whether the completed footer shows.
     */
    public static abstract class OnLoadMoreHelper {

        public abstract boolean canLoadMore();

        public abstract void onLoadMore();

        /**
         * return null if u want to load default "loading view"
         * @return the custom loading footer, or null
         */
        public View createCustomLoadingFooter() {
            return null;
        }

        /**
         * return null if u want to load default "manual loading view.
         * require a click event to load more
         * @return the custom manual loading footer, or null
         */
        public View createCustomManualLoadingFooter() {
            return null;
        }
    }

    /**
     * Called from LoadMoreListView.onTouchEvent when a gesture ends: a mainly downward swipe calls
     * onShowTopBar and a mainly upward one calls onHideTopBar.
     */
    public interface OnExtraTouchListener {
        void onHideTopBar();

        void onShowTopBar();
    }

    public AutoLoadMoreListView(Context context, Mode mode) {
        super(context, mode);
    }

    public AutoLoadMoreListView(Context context) {
        super(context);
    }

    public AutoLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both choices are LoadMoreListView subclasses, which the casts to mRefreshableView below rely
     * on. On API 9 and above the list also passes over-scroll to OverscrollHelper.
     */
    @Override
    protected ListView createListView(Context context, AttributeSet attrs) {

        final ListView lv;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            lv = new InternalListViewSDK9(context, attrs);
        } else {
            lv = new InternalListView(context, attrs);
        }

        return lv;
    }

    public void setOnLoadMoreHelper(OnLoadMoreHelper onLoadMoreHelper) {
        ((LoadMoreListView) mRefreshableView).setOnLoadMoreHelper(onLoadMoreHelper);
    }

    public void onLoadMoreCompleted() {
        ((LoadMoreListView) mRefreshableView).onLoadMoreCompleted();
    }

    public void onLoadMoreFailed() {
        ((LoadMoreListView) mRefreshableView).onLoadMoreFailed();
    }

    /**
     * Being final keeps the order fixed: the inner list updates its completed footer before the
     * base class finishes the refresh.
     */
    @Override
    public final void onRefreshComplete() {
        ((LoadMoreListView) mRefreshableView).onRefreshComplete();
        super.onRefreshComplete();
    }

    protected class InternalListView extends LoadMoreListView implements EmptyViewMethodAccessor {

        /**
         * Makes sure the inherited loading frame is added only on the first setAdapter call, not
         * again each time the adapter is replaced.
         */
        private boolean mAddedLvFooter = false;

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Index and null errors thrown while drawing children are printed and dropped, so that
         * frame is left partly drawn instead of the exception propagating.
         */
        @Override
        protected void dispatchDraw(Canvas canvas) {
            try {
                super.dispatchDraw(canvas);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // If the list throws an index error, the event is reported as not handled.
            boolean result = false;
            try {
                result = super.dispatchTouchEvent(ev);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * @see android.widget.AdapterView#setAdapter(android.widget.Adapter)
         */
        @Override
        public void setAdapter(ListAdapter adapter) {
            if (mLvFooterLoadingFrame != null && !mAddedLvFooter) {
                addFooterView(mLvFooterLoadingFrame, null, false);
                mAddedLvFooter = true;
            }

            super.setAdapter(adapter);
        }

        /**
         * The public setEmptyView goes to the outer pull-to-refresh view. setEmptyViewInternal
         * reaches ListView's own implementation directly.
         */
        @Override
        public void setEmptyView(View emptyView) {
            AutoLoadMoreListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }

    }

    public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
        /**
         * Values of touchState, set by checkInMoving and read by onInterceptTouchEvent.
         */
        private static final int TOUCH_STATE_REST = 0;
        private static final int TOUCH_STATE_SCROLLING_X = 1;
        private static final int TOUCH_STATE_SCROLLING_Y = 2;

        protected OnLoadMoreHelper mOnLoadMoreHelper;
        protected LoadMode mMode = LoadMode.AUTO;

        protected View mFootView;
        protected View mFootCompletedView;

        /**
         * Comes from the ptrFootCompleteShow attribute and is off by default. While it is false,
         * modifyFootCompletedView does nothing.
         */
        private boolean mIsFootCompletedViewShow = false;
        /**
         * Holds the last canLoadMore value acted on. It starts true, so the completed footer is
         * first added when the helper first reports false.
         */
        private boolean mCanLoadMore = true;

        /**
         * Copied from each onScroll callback and read later by onScrollStateChanged.
         */
        protected int mVisibleItemCount;
        protected int mFirstVisibleItem;
        protected int mTotalItemCount;

        /**
         * isTouchTop and isTouchBottom are set only in onScrollStateChanged, and only while the
         * list is at rest; during scrolling both are false.
         */
        protected boolean isTouchTop;

        private boolean isTouchBottom() {
            return isTouchBottom;
        }

        protected boolean isTouchBottom;
        /**
         * Scroll events are passed on to this listener after the list's own handling.
         */
        private AbsListView.OnScrollListener mExternalScrollListener;

        public void setMode(LoadMode mode) {
            mMode = mode;
        }

        public void onRefreshComplete() {
            modifyFootCompletedView();
        }

        /**
         * Calling ListView's own removeFooterView skips the mRealFooterCounter decrement, which is
         * right because the loading footer was never counted.
         */
        public void onLoadMoreCompleted() {
            if (mFootView != null) {
                super.removeFooterView(mFootView);
                mFootView = null;
            }
            modifyFootCompletedView();
        }

        /**
         * Acts only when canLoadMore has changed since last time. Example: the flag is on,
         * mCanLoadMore is true and the helper now returns false; the completed view is inflated
         * once, added as an uncounted footer, and mCanLoadMore becomes false. A later true removes
         * it again.
         */
        private void modifyFootCompletedView() {
            if (mIsFootCompletedViewShow && mOnLoadMoreHelper != null
                    && mCanLoadMore != mOnLoadMoreHelper.canLoadMore()) {
                if (mOnLoadMoreHelper.canLoadMore()) {
                    if (mFootCompletedView != null) {
                        super.removeFooterView(mFootCompletedView);
                    }
                } else {
                    if (mFootCompletedView == null) {
                        mFootCompletedView = LayoutInflater.from(getContext()).inflate(
                                R.layout.load_completed_view, null);
                    }
                    // Added through ListView's own method, so it is not counted. While it shows,
                    // the footer count differs from mRealFooterCounter and onScroll adds no
                    // loading footer.
                    super.addFooterView(mFootCompletedView, null, false);
                }

                mCanLoadMore = mOnLoadMoreHelper.canLoadMore();
            }
        }

        public LoadMoreListView(Context context) {
            this(context, null);
        }

        public LoadMoreListView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

            // Reads the PullToRefresh styleable and recycles it as soon as the one flag is read.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);

            mIsFootCompletedViewShow = a.getBoolean(R.styleable.PullToRefresh_ptrFootCompleteShow,
                    false);

            a.recycle();

            init();
        }

        private void init() {
            // Uses ListView's method because this class's setOnScrollListener only stores an
            // outside listener.
            super.setOnScrollListener(this);
            // The paging touch slop is the pixel distance checkInMoving must see before it counts
            // a drag as moving.
            touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
        }

        private int touchSlop;
        private int touchState = TOUCH_STATE_REST;

        private float lastMotionX;
        private float lastMotionY;

        /**
         * Moves are taken from children only after checkInMoving has classed the drag as vertical,
         * so horizontal drags stay with child views. On ACTION_DOWN the event is also fed to
         * onTouchEvent, so the swipe start is recorded even when a child takes the gesture.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            final int action = MotionEventCompat.getActionMasked(ev);
            float x = ev.getX();
            float y = ev.getY();
            boolean intercept = false;
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    checkInMoving(x, y);
                    intercept = (touchState == TOUCH_STATE_SCROLLING_Y);
                    break;
                case MotionEvent.ACTION_DOWN:
                    super.onInterceptTouchEvent(ev);
                    onTouchEvent(ev);
                    intercept = false;
                    touchState = TOUCH_STATE_REST;

                    lastMotionX = x;
                    lastMotionY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    intercept = (touchState == TOUCH_STATE_SCROLLING_Y);
                    break;
                // CANCEL falls through to the default branch, so it resets the state and then lets
                // ListView decide.
                case MotionEvent.ACTION_CANCEL:
                    touchState = TOUCH_STATE_REST;
                default:
                    intercept = super.onInterceptTouchEvent(ev);
            }
            return intercept;
        }

        private OnExtraTouchListener listener;

        float lastY = 0;
        float lastX = 0;

        public void setOnExtraTouchListener(OnExtraTouchListener listener) {
            this.listener = listener;
        }

        /**
         * Minimum vertical travel in pixels for a swipe to count. With the default of 0, any
         * movement that is mostly vertical qualifies.
         */
        int minDistance = 0;

        public void setMinDistance(int distance) {
            this.minDistance = distance;
        }

        /**
         * Example: down at y=100, up at y=160, x moved 20, minDistance 50. Then distanceY=60 is
         * above 50 and above 20, so onShowTopBar fires. The event is always passed on to ListView
         * as well.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float distanceX;
            float distanceY;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = event.getY();
                    lastX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture goes through the same end-of-swipe check as a release.
                case MotionEvent.ACTION_UP:
                    distanceX = event.getX() - lastX;
                    distanceY = event.getY() - lastY;
                    if (listener == null)
                        break;
                    if (distanceY > minDistance && Math.abs(distanceY) > Math.abs(distanceX)) {
                        listener.onShowTopBar();
                    } else if (distanceY < -minDistance && Math.abs(distanceY) > Math.abs(distanceX)) {
                        listener.onHideTopBar();
                    }
                    break;
                default:
                    break;
            }

            return super.onTouchEvent(event);
        }

        /**
         * 检查是否处于滑动中
         * 
         * @param x 当前滑动位置的x轴
         * @param y 当前滑动位置的y轴
         */
        private void checkInMoving(float x, float y) {
            // Each axis is compared with the slop separately. If both pass, the vertical state
            // wins because it is set second. Example: with slop 16, dx=20 and dy=5 give
            // SCROLLING_X. The anchor moves to the current point whenever either axis passes.
            final int xDiff = (int) Math.abs(x - lastMotionX);
            final int yDiff = (int) Math.abs(y - lastMotionY);

            boolean xMoved = xDiff > touchSlop;
            boolean yMoved = yDiff > touchSlop;

            if (xMoved) {
                touchState = TOUCH_STATE_SCROLLING_X;
                lastMotionX = x;
                lastMotionY = y;
            }
            if (yMoved) {
                touchState = TOUCH_STATE_SCROLLING_Y;
                lastMotionX = x;
                lastMotionY = y;
            }
        }

        /**
         * Replaces any earlier outside listener instead of adding one. The list stays registered
         * as its own listener, so load-more detection keeps running.
         */
        @Override
        public void setOnScrollListener(AbsListView.OnScrollListener l) {
            mExternalScrollListener = l;
        }

        public void setOnLoadMoreHelper(OnLoadMoreHelper onLoadMoreHelper) {
            mOnLoadMoreHelper = onLoadMoreHelper;
        }

        /**
         * Acts only while a loading footer is present. It swaps that footer for a clickable manual
         * footer, whatever mMode is, so the user can retry.
         */
        public void onLoadMoreFailed() {
            if (mFootView != null) {
                super.removeFooterView(mFootView);
                mFootView = null;

                super.addFooterView(getFootView(LoadMode.MANUAL), null, true);
            }
        }

        private View getFootView() {
            return getFootView(mMode);
        }

        /**
         * Builds the footer and stores it in mFootView. The helper's custom view is used if it
         * returns one; otherwise the default layout for the mode is inflated.
         */
        private View getFootView(LoadMode loadMode) {
            if (loadMode == LoadMode.AUTO) {
                if (mOnLoadMoreHelper != null) {
                    mFootView = mOnLoadMoreHelper.createCustomLoadingFooter();
                }

                if (mFootView == null) {
                    mFootView = LayoutInflater.from(getContext()).inflate(R.layout.loading_view,
                            null);
                }
            } else {
                if (mOnLoadMoreHelper != null) {
                    mFootView = mOnLoadMoreHelper.createCustomManualLoadingFooter();
                }

                if (mFootView == null) {
                    mFootView = LayoutInflater.from(getContext()).inflate(
                            R.layout.manual_loading_view, null);
                }

                // A click starts loading and replaces the manual footer with an AUTO loading
                // footer. getFootView(AUTO) reassigns mFootView, so a later onLoadMoreCompleted
                // removes the loading footer.
                mFootView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        mOnLoadMoreHelper.onLoadMore();
                        LoadMoreListView.super.removeFooterView(mFootView);
                        LoadMoreListView.super.addFooterView(getFootView(LoadMode.AUTO), null, true);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }

            return mFootView;
        }

        @Override
        public void setAdapter(ListAdapter adapter) {
            // A temporary empty header makes the list wrap the adapter,
            // so header and footer views can still be added later
            View empty = null;
            if (this.getFooterViewsCount() + getHeaderViewsCount() == 0) {
                empty = new View(getContext());
                addHeaderView(empty);
            }

            super.setAdapter(adapter);

            if (empty != null) {
                removeHeaderView(empty);
            }
        }

        /**
         * Counts only footers added through the overridden addFooterView. The loading, manual and
         * completed footers are added through ListView's method and left out, so a gap between
         * this and getFooterViewsCount means one of them is showing.
         */
        private int mRealFooterCounter = 0;

        @Override
        public void addFooterView(View v, Object data, boolean isSelectable) {
            super.addFooterView(v, data, isSelectable);
            mRealFooterCounter++;
        }

        @Override
        public boolean removeFooterView(View v) {
            boolean result = false;
            // The count drops only when a view was really removed, so removing a view that is
            // absent leaves it unchanged.
            if (super.removeFooterView(v)) {
                mRealFooterCounter--;
                result = true;
            }
            return result;
        }

        /**
         * On API 8 a fling is treated like rest. Example: first=3, visible=7, total=10 makes
         * isTouchBottom true. If first is 0, it stays false even when every row fits on screen.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    || (Build.VERSION.SDK_INT == 8 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)) {
                isTouchTop = mFirstVisibleItem == 0;
                isTouchBottom = (mVisibleItemCount + mFirstVisibleItem == mTotalItemCount
                        && mFirstVisibleItem > 0);
            } else {
                isTouchBottom = isTouchTop = false;
            }

            if (mExternalScrollListener != null) {
                mExternalScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        /**
         * Example: first=12, visible=8, total=20 (totals include headers and footers), no
         * uncounted footer and canLoadMore true; a footer is added, and in AUTO mode onLoadMore is
         * called. The new footer breaks the count equality, so later callbacks do not repeat this
         * until it is removed. Because first must be above 0, a list that fits on one screen never
         * triggers a load.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            mVisibleItemCount = visibleItemCount;
            mFirstVisibleItem = firstVisibleItem;
            mTotalItemCount = totalItemCount;

            int lastVisibleItem = mVisibleItemCount + mFirstVisibleItem;

            if ((getFooterViewsCount() == mRealFooterCounter) && lastVisibleItem == mTotalItemCount
                    && mFirstVisibleItem > 0 && mOnLoadMoreHelper != null
                    && mOnLoadMoreHelper.canLoadMore()) {
                super.addFooterView(getFootView(), null, true);

                if (mMode == LoadMode.AUTO) {
                    mOnLoadMoreHelper.onLoadMore();
                }
            }

            if (mExternalScrollListener != null) {
                mExternalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);
            }
        }

        /**
         * mLastView, mLastViewTop and mLastViewHeight describe the first visible child at the
         * previous draw and are used to measure scrolling. mStickHeaderHeight is the wrapped
         * view's measured height.
         */
        private WrappedHeaderView mStickyHeader;
        private int mLastViewTop;
        private int mLastViewHeight;
        private View mLastView;
        private int mStickHeaderHeight;

        /**
         * Wraps the given view in its own layout and adds that as a list header, which is what
         * dispatchDraw later pins.
         */
        public void setStickyHeader(View v) {
            mStickyHeader = new WrappedHeaderView(v.getContext());
            mStickyHeader.addView(v);
            addHeaderView(mStickyHeader);
        }

        private final class WrappedHeaderView extends LinearLayout {

            public WrappedHeaderView(Context context) {
                super(context);
            }

            public WrappedHeaderView(Context context, AttributeSet attrs, int defStyle) {
                super(context, attrs, defStyle);
            }

            public WrappedHeaderView(Context context, AttributeSet attrs) {
                super(context, attrs);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // Takes the height of the only child, the view passed to setStickyHeader.
                mStickHeaderHeight = getChildAt(0).getMeasuredHeight();
            }

            /**
             * Left empty so the setPadding and layout calls made during drawing do not request a
             * new layout pass.
             */
            @Override
            public void requestLayout() {
            }
        }

        /**
         * Looks for lastView among the children from index 1 and returns how far its top moved
         * since the last frame. Example: top 10 before and 50 now gives 40. It returns -1 if the
         * view is not found, or once the children before it add up to more than 300 pixels.
         */
        private int calculateScrollDown(View lastView, int lastViewTop) {
            int childCount = getChildCount();
            int exceed = 0;
            int result = -1;
            for (int i = 1; i < childCount; i++) {
                if (getChildAt(i) == lastView) {
                    result = getChildAt(i).getTop() - lastViewTop;
                    break;
                } else {
                    exceed += getChildAt(i).getHeight();
                    if (exceed > 300)
                        break;
                }
            }
            return result;
        }

        private Rect mStickyHeaderRect = new Rect(0, 0, 0, 0);

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // When the header is back in normal flow (top above 0) but still carries padding from
            // being pinned, its padding is cleared and it is laid out at full height before
            // children are drawn.
            if (mStickyHeader != null && mStickyHeader.getTop() > 0
                    && mStickyHeader.getPaddingTop() > 0) {
                mStickyHeaderRect.top = mStickyHeader.getTop();
                mStickyHeaderRect.bottom = mStickyHeaderRect.top + mStickHeaderHeight;
                mStickyHeader.setPadding(0, 0, 0, 0);
                mStickyHeader.layout(mStickyHeaderRect.left, mStickyHeaderRect.top,
                        mStickyHeaderRect.right, mStickyHeaderRect.bottom);
            }

            super.dispatchDraw(canvas);

            if (mStickyHeader != null) {
                drawStickyHeader(canvas);
            }
        }

        /**
         * Moves the pinned rect's bottom by the estimated scroll distance and keeps it between 0
         * and the header height. The header slides in as the content moves down and slides out as
         * it moves up. Example: height 100, bottom 30 and disY 20 give 50; disY 90 would be held
         * at 100.
         */
        private void drawStickyHeader(Canvas canvas) {
            View headView = getChildAt(0);
            // While the header is the first child and has never been pinned, only tracking starts.
            if (mStickyHeader == headView && mStickyHeaderRect.bottom == 0) {
                mLastView = headView;
            } else if (mStickyHeader.getTop() <= 0) {

                int disY = 0;
                if (mLastView == headView) {
                    disY = headView.getTop() - mLastViewTop;
                } else {
                    disY = calculateScrollDown(mLastView, mLastViewTop);
                    if (disY < 0) {

                        // Assumes the new first child sat directly below the previous one, so the
                        // old height is taken off the change in top.
                        disY = headView.getTop() - mLastViewTop - mLastViewHeight;

                    }
                }

                mLastViewTop = headView.getTop();
                mLastViewHeight = headView.getHeight();
                mLastView = headView;

                mStickyHeaderRect.bottom += disY;

                if (mStickyHeaderRect.bottom >= mStickHeaderHeight) {
                    mStickyHeaderRect.bottom = mStickHeaderHeight;
                } else if (mStickyHeaderRect.bottom < 0) {
                    mStickyHeaderRect.bottom = 0;
                }

                // If the header is the first child, the rect ends where the second child starts.
                // If it is the second child, the rect's bottom meets the third child's top.
                // Otherwise the rect hangs from its bottom edge.
                if (mStickyHeader == headView) {
                    mStickyHeaderRect.top = getChildAt(1).getTop() - mStickHeaderHeight;
                } else if (mStickyHeader == getChildAt(1)) {
                    mStickyHeaderRect.bottom = getChildAt(2).getTop();
                    mStickyHeaderRect.top = mStickyHeaderRect.bottom - mStickHeaderHeight;
                } else {
                    mStickyHeaderRect.top = mStickyHeaderRect.bottom - mStickHeaderHeight;
                }

                // The left edge stays 0, so the rect spans the list's full width.
                mStickyHeaderRect.right = getRight();

                // A negative top padding shifts the content up so only its lower part shows.
                // Example: header height 100 and rect height 40 give a padding of -60.
                int paddingTop = mStickyHeaderRect.height() - mStickHeaderHeight;
                mStickyHeader.setPadding(0, paddingTop, 0, 0);
                mStickyHeader.layout(mStickyHeaderRect.left, mStickyHeaderRect.top,
                        mStickyHeaderRect.right, mStickyHeaderRect.bottom);

                // The header is drawn clipped to the rect, and not drawn at all when the rect has
                // no height.
                if (mStickyHeaderRect.bottom > 0) {
                    canvas.save();
                    canvas.clipRect(mStickyHeaderRect);
                    drawChild(canvas, mStickyHeader, 0);
                    canvas.restore();
                }
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // The rect stays empty until a sticky header is drawn, and Rect.contains is false for
            // an empty rect, so without a header every event goes to the list. Inside the rect the
            // header gets the first chance to handle the touch.
            if (mStickyHeaderRect.contains((int) event.getX(), (int) event.getY())) {
                if (mStickyHeader.dispatchTouchEvent(event)) {
                    return true;
                }
            }
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * The list computes its own result first. The scroll values are then passed to
     * OverscrollHelper with the outer pull-to-refresh view, and ListView's result is returned
     * unchanged.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    final class InternalListViewSDK9 extends InternalListView {

        public InternalListViewSDK9(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                boolean isTouchEvent) {

            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                    scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

            // Does all of the hard work...
            OverscrollHelper.overScrollBy(AutoLoadMoreListView.this, deltaX, scrollX, deltaY,
                    scrollY, isTouchEvent);

            return returnValue;
        }

    }
}
