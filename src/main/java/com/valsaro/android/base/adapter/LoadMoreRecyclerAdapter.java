/*
 * Extends the header/footer adapter with a paging footer: on attachment it builds a FrameLayout
 * holding loading, failed and no-more views, installs it as the footer and starts listening to
 * scrolls. When the footer is idle, the listener reports more data and the last visible row is
 * within three of the end, it shows the loading view and calls onLoadMore. Callers report the
 * outcome with onLoadSuccess or onLoadFailed, which after 300 ms switch the footer to idle, failed
 * or finished; tapping the failed view retries. The integer loadingState ties these together: 0
 * idle, 1 loading, 2 failed, 3 finished.
 */
package com.valsaro.android.base.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valsaro.android.analyse.LayoutManagerUtils;

import java.util.List;

public abstract class LoadMoreRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {

    public LoadMoreRecyclerAdapter(Context context, List<T> items) {
        super(context, items);
    }

    public LoadMoreRecyclerAdapter(Fragment fragment, List<T> items) {
        super(fragment, items);
    }

    /**
     * The scroll listener starts a load only while this is 0.
     */
    private int loadingState = 0;
    /**
     * Only affects state 3: when false, the finished state hides the footer instead of showing the
     * no-more view.
     */
    private boolean loadMoreEnabled = true;
    private OnLoadMoreListener loadMoreListener;

    public interface OnLoadMoreListener {
        /**
         * Consulted on each qualifying scroll and after each load result to pick the next state.
         */
        boolean hasMore();

        void onLoadMore();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The loading footer is built only when no footer exists yet, so a later attachment keeps
        // the existing views and the current state.
        if (footerView == null) {
            initLoadMoreViews();
            setUiMode(0);
        }
        // Paired with the removal in onDetachedFromRecyclerView so the listener does not stay on a
        // RecyclerView this adapter has left.
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(scrollListener);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        // Reapplies the finished state at once so the change shows without waiting for another
        // load.
        if (loadingState == 3) {
            // 加载完成
            showNoMoreState();
        }
    }

    private View loadingView;
    private View failedView;
    private View noMoreView;

    public void initLoadMoreViews() {
        // This local shadows the inherited footerView field; the field is set through
        // super.setFooterView below, because this class's own override throws.
        FrameLayout footerView = new FrameLayout(context);

        FrameLayout.LayoutParams wrap = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        failedView = LayoutInflater.from(context).inflate(com.valsaro.android.base.R.layout.layout_page_load_failed, footerView, false);
        loadingView = LayoutInflater.from(context).inflate(com.valsaro.android.base.R.layout.layout_page_load_loading, footerView, false);
        // A no-more view supplied earlier through setNoMoreView is kept instead of the default
        // layout.
        if (noMoreView == null) {
            noMoreView = LayoutInflater.from(context).inflate(com.valsaro.android.base.R.layout.layout_page_load_no_more, footerView, false);
        }

        footerView.addView(failedView, wrap);
        footerView.addView(loadingView, wrap);
        footerView.addView(noMoreView, wrap);
        // super is required since setFooterView is overridden here to reject outside footers.
        super.setFooterView(footerView);

        failedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry: shows the loading view and asks for the next page again.
                setUiMode(1);
                loadMoreListener.onLoadMore();
            }
        });
    }

    @Deprecated
    @Override
    public void setFooterView(View view) {
        // The footer slot is reserved for the paging views, so callers cannot replace it.
        throw new IllegalStateException("因为要loadmore,不能乱塞footerview");
    }

    public void setNoMoreView(View view) {
        // If the current no-more view is already inside the footer, the new view takes its child
        // index and layout params; otherwise it is only stored for initLoadMoreViews. A null view
        // skips the swap but still clears the stored view, which setUiMode then tolerates.
        if (noMoreView != null && noMoreView.getParent() != null && view != null) {
            ViewGroup vg = ((ViewGroup) noMoreView.getParent());
            int index = vg.indexOfChild(noMoreView);
            ViewGroup.LayoutParams lp = noMoreView.getLayoutParams();
            vg.removeView(noMoreView);
            vg.addView(view, index, lp);
        }
        noMoreView = view;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * After 300 ms on the RecyclerView's queue, state 0 re-enables scroll-triggered loading when
     * hasMore() is true; otherwise state 3 shows the finished footer.
     */
    public void onLoadSuccess() {
        // 刷新滑动到底，还没刷新footview
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadMoreListener != null && loadMoreListener.hasMore()) {
                    setUiMode(0);
                } else {
                    setUiMode(3);
                }
            }
        }, 300);
    }

    /**
     * After 300 ms, the failed view with its tap-to-retry appears only while hasMore() is true;
     * otherwise the footer is hidden and state returns to 0.
     */
    public void onLoadFailed() {
        // 刷新滑动到底，还没刷新footview
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadMoreListener != null && loadMoreListener.hasMore()) {
                    setUiMode(2);
                } else {
                    setUiMode(0);
                }
            }
        }, 300);
    }

    /**
     * uiMode
     * 0隐藏
     * 1刷新
     * 2 失败
     * 3加载完成
     * @param state
     */
    protected void setUiMode(int state) {
        Log.e("setLoadingState", "state : " + state);
        // Each state sets the visibility of the footer container and of all three child views, so
        // at most one child shows.
        loadingState = state;
        if (loadingState == 1) {
            footerView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            if (noMoreView != null) {
                noMoreView.setVisibility(View.GONE);
            }
            failedView.setVisibility(View.GONE);
        } else if (loadingState == 2) {
            footerView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            if (noMoreView != null) {
                noMoreView.setVisibility(View.GONE);
            }
            failedView.setVisibility(View.VISIBLE);
        } else if (loadingState == 0) {
            footerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            if (noMoreView != null) {
                noMoreView.setVisibility(View.GONE);
            }
            failedView.setVisibility(View.GONE);
        } else if (loadingState == 3) {
            // What state 3 shows depends on loadMoreEnabled, see showNoMoreState.
            showNoMoreState();
        }
    }

    /**
     * With load-more enabled the no-more view is shown if one exists, else the whole footer is
     * hidden; with it disabled everything is hidden.
     */
    private void showNoMoreState() {
        if (loadMoreEnabled) {
            loadingView.setVisibility(View.GONE);
            if (noMoreView != null) {
                footerView.setVisibility(View.VISIBLE);
                noMoreView.setVisibility(View.VISIBLE);
            } else {
                footerView.setVisibility(View.GONE);
            }
            failedView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            if (noMoreView != null) {
                noMoreView.setVisibility(View.GONE);
            }
            failedView.setVisibility(View.GONE);
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // RecyclerView also calls onScrolled with zero deltas after layout changes the visible
            // range; ignoring those keeps loading tied to real scrolling.
            if (loadMoreListener == null || (dx == 0 && dy == 0)) {
                return;
            }
            super.onScrolled(recyclerView, dx, dy);
            // 计算是否到最后一个显示了
            if (loadingState != 0) {
                // 必须为闲置状态才能滑动加载
                return;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // This count includes the header and footer rows.
            int itemCount = layoutManager.getItemCount();

            int lastPosition = LayoutManagerUtils.findLastVisiblePosition(layoutManager);
            // Triggers when the last visible position is within three of the end; e.g. with 20
            // rows, last visible 17 gives 20 <= 20 and starts a load, while 16 does not.
            if (loadMoreListener.hasMore() && itemCount <= lastPosition + 3) {
                // Moving to state 1 blocks further triggers until onLoadSuccess or onLoadFailed
                // moves the state again.
                if (loadingState != 1) {
                    setUiMode(1);
                }
                loadMoreListener.onLoadMore();
            }
        }
    };
}
