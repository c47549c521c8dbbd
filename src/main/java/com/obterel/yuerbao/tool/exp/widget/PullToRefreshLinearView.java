/*
 * Adapts the pull-to-refresh base to a vertical LinearLayout holder, which the base builds through
 * createRefreshableView. Readiness to pull comes from a separately set RecyclerView, not from the
 * layout itself, and the pull from the bottom is turned off.
 */
package com.obterel.yuerbao.tool.exp.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 经验详情页的下拉刷新容器：内容是一个竖直的LinearLayout，只有当前页的列表滑到顶部时才能下拉。
 */
public class PullToRefreshLinearView extends PullToRefreshBase<LinearLayout> {

    private RecyclerView scrollView;

    public PullToRefreshLinearView(Context context) {
        super(context);
    }

    public PullToRefreshLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected LinearLayout createRefreshableView(Context context, AttributeSet attrs) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    /**
     * The list of the page being shown; pulling starts only while it is scrolled to its top.
     */
    public void setScroolView(RecyclerView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // canScrollVertically(-1) is false once the list is at its top, so pulling is allowed
        // there; while no list has been set, pulling is always allowed.
        return scrollView == null || !scrollView.canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // Always false, so the pull-from-end gesture never starts.
        return false;
    }
}
