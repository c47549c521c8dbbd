/*
 * Wraps a CommentRecyclerView in the pull-to-refresh base class. It tells the base class when the
 * list is scrolled to its top or bottom, so that a pull may start, and reports each pull offset to
 * an optional PullScrollListener. The base class builds the inner list through
 * createRefreshableView. It then calls the two isReadyFor methods to decide whether a drag becomes
 * a pull.
 */
package com.obterel.yuerbao.time.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obterel.yuerbao.tool.ToolResources.IdRes;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 下拉刷新的recyclerView
 */
public class PullToRefreshCommentRecyclerView extends PullToRefreshBase {

    /**
     * Optional; while it is null, scrollTo only scrolls.
     */
    private PullToRefreshCommentRecyclerView.PullScrollListener scrollListener;

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        // Called by the base class to build the inner view, which must be a CommentRecyclerView
        // because the readiness checks cast to it.
        return createRecyclerView(context, attrs);
    }

    public PullToRefreshCommentRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshCommentRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshCommentRecyclerView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    /**
     * 创建RecyclerView
     */
    protected CommentRecyclerView createRecyclerView(Context context, AttributeSet attrs) {
        CommentRecyclerView recyclerView = null;
        recyclerView = new CommentRecyclerView(context, attrs);
        recyclerView.setId(IdRes.recyclerview);
        return recyclerView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        boolean result = false;

        // An absent or empty adapter leaves nothing to scroll, so a pull from the start is always
        // allowed.
        if (null == ((CommentRecyclerView) getRefreshableView()).getAdapter()
                || ((CommentRecyclerView) getRefreshableView()).getAdapter().getItemCount() == 0) {
            result = true;
        } else {
            View firstVisibleChild = ((CommentRecyclerView) getRefreshableView())
                    .getChildAt(0);

            // If there are items but no attached child yet, the result stays false.
            if (firstVisibleChild != null) {
                int firstVisiblePosition = ((CommentRecyclerView) getRefreshableView())
                        .getChildPosition(firstVisibleChild);
                // Ready only if the first attached child is adapter item 0 and its top has not
                // moved above the list's top; scrolling the first item up by even one pixel blocks
                // the pull.
                if (firstVisiblePosition == 0) {
                    result = firstVisibleChild.getTop() >= ((CommentRecyclerView) getRefreshableView())
                            .getTop();
                }
            }
        }
        return result;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // A missing or empty adapter always allows pulling from the end. Otherwise ready only when
        // the last attached child is the last adapter item and its bottom does not
        // extend past the list's bottom.
        boolean result = false;
        if (null == ((CommentRecyclerView) getRefreshableView()).getAdapter()
                || ((CommentRecyclerView) getRefreshableView()).getAdapter().getItemCount() == 0) {
            return true;
        }
        // Items exist but none are laid out yet, so a pull from the end is refused.
        if (((CommentRecyclerView) getRefreshableView()).getChildCount() == 0) {
            return result;
        }
        int index = ((CommentRecyclerView) getRefreshableView())
                .getChildPosition(((CommentRecyclerView) getRefreshableView())
                        .getChildAt(((CommentRecyclerView) getRefreshableView()).getChildCount() - 1));
        if (index >= ((CommentRecyclerView) getRefreshableView()).getAdapter()
                .getItemCount() - 1) {
            result = ((CommentRecyclerView) getRefreshableView())
                    .getChildAt(((CommentRecyclerView) getRefreshableView()).getChildCount() - 1)
                    .getBottom() <= ((CommentRecyclerView) getRefreshableView()).getBottom();
        }

        return result;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        if (scrollListener != null) {
            // Reports the absolute offset along the pull axis; the direction is fixed to vertical,
            // so scrollTo(0, -120) reports 120.
            switch (getPullToRefreshScrollDirection()) {
                case HORIZONTAL:
                    scrollListener.onPullScroll(Math.abs(x));
                    break;
                case VERTICAL:
                    scrollListener.onPullScroll(Math.abs(y));
                    break;
            }
        }
    }

    /**
     * Passing null stops the reporting.
     */
    public void setOnPullScrollListener(PullToRefreshCommentRecyclerView.PullScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface PullScrollListener {
        void onPullScroll(int value);
    }
}
