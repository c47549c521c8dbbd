package com.obterel.yuerbao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class MutilTabPullToRefreshNestedScrollView extends PullToRefreshBase {

    private SwitchableNestedScrollView scrollView;

    /**
     * Returns the view built by createScrollView, which also stores it in scrollView.
     * isReadyForPullStart() and isReadyForPullEnd() read that field, so an override must keep
     * assigning it.
     */
    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createScrollView(context, attrs);
    }

    public MutilTabPullToRefreshNestedScrollView(Context context) {
        super(context);
    }

    public MutilTabPullToRefreshNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MutilTabPullToRefreshNestedScrollView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    protected SwitchableNestedScrollView createScrollView(Context context, AttributeSet attrs) {
        scrollView = new SwitchableNestedScrollView(context, attrs);
        scrollView.setId(com.valsaro.android.widget.R.id.scrollview);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // True only when scrolled to the very top.
        return scrollView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View scrollViewChild = scrollView.getChildAt(0);
        if (null != scrollViewChild) {
            // Example: a 1500px child in a 600px view is ready once scrollY reaches 900.
            // Without a child it is false.
            return scrollView.getScrollY() >= (scrollViewChild.getHeight() - getHeight());
        }

        return false;
    }
}
