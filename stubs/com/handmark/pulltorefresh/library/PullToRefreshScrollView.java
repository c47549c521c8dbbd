/* Stand-in for the Chris Banes' Android-PullToRefresh (not
   served): pulls when the scroll view is at its top (or bottom). */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.widget.ScrollView;
import android.util.AttributeSet;
import android.view.View;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshScrollView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        // This is always a plain ScrollView with a generated id, whereas the library uses its own
        // overscroll-aware ScrollView from Android 2.3 on, with its scrollview id.
        ScrollView scrollView = new ScrollView(context, attrs);
        scrollView.setId(View.generateViewId());
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View child = getRefreshableView().getChildAt(0);
        return child != null && getRefreshableView().getScrollY() >= child.getHeight() - getRefreshableView().getHeight();
    }
}
