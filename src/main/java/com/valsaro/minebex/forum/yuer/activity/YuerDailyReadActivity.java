/*
 * Shows a paged list of daily reading articles for a chosen day, with pull-to-refresh and
 * scroll-to-load-more. The day comes from the "select_day" intent extra. The first page and each
 * later page are fetched through the single dailyReadRequest field, with separate callbacks, and
 * each result is flattened by buildItems into the mixed rows that DailyReadAdapter draws. Paging
 * uses a date cursor: each later page asks for the day before the oldest article already shown.
 * The page and hasMore fields track how far loading has gone.
 */
package com.valsaro.minebex.forum.yuer.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.yuer.adapter.DailyReadAdapter;
import com.valsaro.minebex.forum.yuer.model.DailyReadGroup;
import com.valsaro.minebex.forum.yuer.model.DailyReadResult;
import com.valsaro.minebex.forum.yuer.model.ReadCounter;
import com.valsaro.minebex.forum.yuer.model.ReadItem;
import com.valsaro.minebex.forum.yuer.model.ReadStamp;
import com.valsaro.minebex.forum.yuer.request.DailyReadRequest;
import com.valsaro.minebex.forum.yuer.utils.DailyReadHistory;

import java.util.ArrayList;
import java.util.List;

@Router(bundleName = "Forum", value = {"yb/tool/daily_read"})
@AnalysePage(pageName = "今日必读")
public class YuerDailyReadActivity extends SwipeBackActivity {
    private EmptyView emptyView;
    private PullToRefreshRecyclerView ptrDailyRead;
    private DailyReadAdapter adapter;

    // Holds the only request in flight, shared by loadFirstPage and loadMore; while it is
    // unfinished, neither of them starts another request.
    private DailyReadRequest dailyReadRequest;
    // Day passed in through the intent; it is used only for the first-page request, and later
    // pages use the adapter's date cursor.
    private long selectDay;// 选中的当前日期
    // Read by the adapter's load-more listener. It turns false when a later page comes back empty
    // and turns true again after a non-empty first page.
    private boolean hasMore = true;
    // Number of the last page loaded. loadMore asks for page + 1 and only advances it when that
    // page brings data.
    private int page = 1;

    // Handles page 1 from both the initial load and pull-to-refresh, and swaps the whole list for
    // the new result.
    private ResultCallback<DailyReadResult> firstPageCallback = new ResultCallback<DailyReadResult>() {
        @Override
        public void onSuccess(DailyReadResult result) {
            if (result != null && result.isSuccess()) {
                // Resets the page counter on any successful response, so the next load-more asks
                // for page 2 again after a refresh.
                page = 1;
                if (CollectionUtils.isEmpty(result.getList())) {
                    emptyView.showEmptyText(R.string.yb_no_data, 0);
                } else {
                    // Re-enables load-more in case an earlier empty page had switched it off.
                    hasMore = true;
                    emptyView.setVisibility(View.GONE);
                    // Clears the old rows before adding, so a refresh replaces the list instead of
                    // appending a copy of page 1.
                    adapter.clearItems();
                    adapter.addItems(buildItems(result, true));
                }
            } else {
                // Covers both a null result and a response that reports failure. Tapping the error
                // view puts the empty view back into loading, the same state onCreate starts in.
                emptyView.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        emptyView.showLoading();
                    }
                });
            }
        }

        @Override
        public void onError(Exception e) {
            emptyView.showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emptyView.showLoading();
                }
            });
        }

        @Override
        public void onFinish() {
            // Stops the pull-to-refresh indicator when the request ends, whether it came from a
            // pull or from the empty view.
            ptrDailyRead.onRefreshComplete();
        }
    };

    // Handles later pages. It only appends rows and never clears existing ones.
    private ResultCallback<DailyReadResult> loadMoreCallback = new ResultCallback<DailyReadResult>() {
        @Override
        public void onSuccess(DailyReadResult result) {
            // Ends the adapter's loading state first. A bad result then moves it on to the failed
            // state, so only one of the two outcomes is left showing.
            adapter.onLoadSuccess();
            if (result == null || !result.isSuccess()) {
                adapter.onLoadFailed();
                return;
            }

            final boolean isEmpty = CollectionUtils.isEmpty(result.getList());
            if (!isEmpty) {
                // Counts the page only when it returns data, so an empty page does not move the
                // counter.
                page++;
                adapter.addItems(buildItems(result, false));
            }
            // An empty page ends paging. For example, if page 4 returns no groups, hasMore becomes
            // false and page stays at 3.
            hasMore = !isEmpty;
        }

        @Override
        public void onError(Exception e) {
            adapter.onLoadFailed();
        }

        @Override
        public void onFinish() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts the "select_day" string extra to a number; its unit is whatever
        // DailyReadRequest expects.
        selectDay = AndroidUtils.parseLong(getIntent().getStringExtra("select_day"));
        // Drops stale entries from the read history before the adapter queries it for read counts
        // and read-today flags.
        DailyReadHistory.clearExpired(this);
        setContentView(R.layout.yuer_activity_daily_read);
        if (mActionBar != null) mActionBar.setDisplayShowTitleEnabled(false);
        findViewById(R.id.tv_yuer_toolbar_all_knowledge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.openUrl("http://m.parenting.example/wiki/manual.html", com.valsaro.minebex.forum.yuer.activity.YuerDailyReadActivity.this);
                analyse("今日必读-“所有知识”点击");
            }
        });
        initView();
        // Must come after initView, because emptyView is only assigned there.
        emptyView.showLoading();
    }

    private void initView() {
        ptrDailyRead = (PullToRefreshRecyclerView) findViewById(R.id.ptr_daily_read);
        final RecyclerView recyclerView = ptrDailyRead.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no list; rows only arrive through clearItems and addItems in the callbacks.
        adapter = new DailyReadAdapter(this, null);
        recyclerView.setAdapter(adapter);

        ptrDailyRead.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadFirstPage();
            }
        });

        View footer = createFooterView();
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls to the first data row, skipping the adapter's header row at index 0 when
                // it has one.
                int pos = adapter.hasHeader() ? 1 : 0;
                recyclerView.smoothScrollToPosition(pos);
            }
        });
        adapter.setNoMoreView(footer);
        // The adapter asks hasMore() before calling onLoadMore, so this field is what gates
        // paging.
        adapter.setLoadMoreListener(new LoadMoreRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public boolean hasMore() {
                return hasMore;
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        emptyView = (EmptyView) findViewById(R.id.ev_empty);
        // The empty view's fetch-start hook is what starts the first-page load; onFetchEnd has
        // nothing to do.
        emptyView.setFetchingListener(new EmptyView.FetchingListener() {
            @Override
            public void onFetchStart() {
                loadFirstPage();
            }

            @Override
            public void onFetchEnd() {

            }
        });
    }

    // Builds the "no more" footer in code: centered small text with an up-arrow drawable on its
    // right, inside a white frame with 13dp top and 20dp bottom margins.
    private View createFooterView() {
        FrameLayout flFooter = new FrameLayout(this);
        flFooter.setBackgroundColor(Color.WHITE);
        TextView textView = new TextView(this);
        textView.setText("没有更多了");
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.social_ic_glo_arrow_up_tool, 0);
        textView.setCompoundDrawablePadding(ScreenUtils.dpToPx(4));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(12);
        textView.setTextColor(getResources().getColor(R.color.text_main_66));
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;
        param.topMargin = ScreenUtils.dpToPx(13);
        param.bottomMargin = ScreenUtils.dpToPx(20);
        flFooter.addView(textView, param);
        return flFooter;
    }

    // Starts page 1 only when no request is pending. Otherwise it just ends the pull-to-refresh
    // indicator, so a pull during a load-more does not leave the spinner running.
    private void loadFirstPage() {
        if (dailyReadRequest == null || dailyReadRequest.isFinished()) {
            dailyReadRequest = new DailyReadRequest(selectDay);
            dailyReadRequest.setPage(1);
            dailyReadRequest.setCallback(firstPageCallback);
            addRequestToQueue(dailyReadRequest);
        } else {
            ptrDailyRead.onRefreshComplete();
        }
    }

    // Unlike loadFirstPage, it does nothing when a request is still pending; the adapter can
    // trigger it again later.
    private void loadMore() {
        if (dailyReadRequest == null || dailyReadRequest.isFinished()) {
            // Uses the adapter's cursor, which is one day (86400 seconds) before the date of the
            // last article in the list.
            dailyReadRequest = new DailyReadRequest(adapter.getNextPageDate());
            dailyReadRequest.setPage(page + 1);
            dailyReadRequest.setCallback(loadMoreCallback);
            addRequestToQueue(dailyReadRequest);
        }
    }

    // Flattens day groups into adapter rows, in order: a ReadStamp, then that group's ReadItems.
    // On the first page, the first group also gets a ReadCounter after its reads. For example, a
    // first page with groups of 3 and 4 reads gives [stamp(enabled), r, r, r, counter(3), stamp,
    // r, r, r, r]. A later page only produces stamp and read rows, with every stamp disabled.
    private List<Object> buildItems(DailyReadResult result, boolean isFirstPage) {
        List<Object> items = new ArrayList<>();
        List<DailyReadGroup> list = result.getList();
        for (int i = 0, listSize = list.size(); i < listSize; i++) {
            DailyReadGroup group = list.get(i);
            items.add(new ReadStamp(group.date, group.babyDay, i == 0 && isFirstPage));
            List<ReadItem> reads = group.getReads();
            for (ReadItem readItem : reads) {
                // Writes the group date into each read. getNextPageDate later reads it from the last
                // article to build the next cursor.
                readItem.lastReadTime = group.date;
            }
            items.addAll(reads);
            // Only the first group of the first page gets the progress row, and its read count
            // becomes the history maximum.
            if (i == 0 && isFirstPage) {
                ReadCounter readCounter = new ReadCounter(reads.size());
                items.add(readCounter);
                DailyReadHistory.setMaxHistory(reads.size());
            }
        }
        return items;
    }
}
