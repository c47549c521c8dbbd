/* Stand-in for Chris Banes' Android-PullToRefresh library (not served): a ListView that pulls
   when its first (or last) row is fully shown. Subclasses supply the ListView in createListView. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;

/**
 * ListView for the pull layout that may pull when the list is empty or its top or bottom edge is
 * in view. Unlike the library, this stub adds no loading frames to the list and lets the list show
 * the empty view itself.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    /** A footer frame subclasses may add to their list (none here). */
    protected FrameLayout mLvFooterLoadingFrame;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected final ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv = createListView(context, attrs);
        lv.setId(android.R.id.list);
        return lv;
    }

    protected ListView createListView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }

    /**
     * The empty view is shown by the list itself.
     */
    public final void setEmptyView(View emptyView) {
        ListView lv = getRefreshableView();
        if (lv instanceof EmptyViewMethodAccessor) {
            ((EmptyViewMethodAccessor) lv).setEmptyViewInternal(emptyView);
        } else {
            lv.setEmptyView(emptyView);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView lv = getRefreshableView();
        if (lv.getAdapter() == null || lv.getAdapter().isEmpty()) {
            return true;
        }
        if (lv.getFirstVisiblePosition() <= 1) {
            View first = lv.getChildAt(0);
            return first != null && first.getTop() >= lv.getTop();
        }
        return false;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView lv = getRefreshableView();
        if (lv.getAdapter() == null || lv.getAdapter().isEmpty()) {
            return true;
        }
        int last = lv.getCount() - 1;
        if (lv.getLastVisiblePosition() >= last - 1) {
            View lastView = lv.getChildAt(lv.getChildCount() - 1);
            return lastView != null && lastView.getBottom() <= lv.getBottom();
        }
        return false;
    }
}
