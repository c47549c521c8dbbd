/*
 * Lists the months of one book's records so the user can pick moments to print; it is the step
 * that follows the cover page. onCreate reads the book id and the cover path, title and author
 * from the launching intent and writes them into the shared SelectionStore singleton. It then
 * attaches a paged loader that builds the adapter, layout manager and month-list request. Tapping
 * a month row opens TimeBookMonthActivity, where the picks are made into the same store. onResume
 * re-renders the rows and the selected count from that store, and the next button passes
 * everything to PrintMomentSubmitter.
 */
package com.obterel.yuerbao.time.album.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.time.album.adapter.PrintMomentAdapter;
import com.obterel.yuerbao.time.album.model.PrintMomentMonthItem;
import com.obterel.yuerbao.time.album.model.PrintMomentMonthListResult;
import com.obterel.yuerbao.time.album.model.SelectionStore;
import com.obterel.yuerbao.time.album.request.PrintMomentMonthListRequest;
import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;

/**
 * 时光书记录选择（月份列表）
 */
@Router(value = "yb/timebook/month_list", bundleName = "Tool")
@AnalysePage(pageName = "时光书月份列表")
public class TimeBookChooserActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Shows the total number of selected moments, read from SelectionStore in onResume.
     */
    private TextView mCountView;
    /**
     * Assigned only inside createAdapter. onResume dereferences it, so the loader must have
     * created the adapter before the first resume.
     */
    private PrintMomentAdapter mAdapter;
    /**
     * Book id from the "bid" extra, defaulting to 0. It is used both for the month-list request
     * and for the extras of each month page.
     */
    private long mBookId;
    private PrintMomentSubmitter mPrintHelper;

    /**
     * The loader calls these three factory methods and owns paging and refresh; this class only
     * supplies the pieces.
     */
    private RecyclerPageLoader<PrintMomentMonthListResult, PrintMomentMonthItem> momentLoader = new RecyclerPageLoader<PrintMomentMonthListResult, PrintMomentMonthItem>() {
        @Override
        public LoadMoreRecyclerAdapter<PrintMomentMonthItem> createAdapter() {
            mAdapter = new PrintMomentAdapter(TimeBookChooserActivity.this, null);
            // Only rows with renderType 2 that carry a feed open a month page; any other row
            // ignores taps.
            mAdapter.setOnItemClickListener((BaseRecyclerAdapter.OnItemClickListener) (view, position) -> {
                PrintMomentMonthItem item = mAdapter.getItemAt(position);
                if (item.renderType == 2 && item.feed != null) {
                    Intent intent = new Intent(TimeBookChooserActivity.this.mContext, TimeBookMonthActivity.class);
                    intent.putExtra("bid", mBookId);
                    // The month key travels as "gmt_month", the same key TimeBookMonthActivity
                    // reads back in readExtras.
                    intent.putExtra("gmt_month", item.feed.gmtMonth);
                    TimeBookChooserActivity.this.mContext.startActivity(intent);
                }
            });
            return mAdapter;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            return new LinearLayoutManager(TimeBookChooserActivity.this);
        }

        @Override
        public PageRequest<PrintMomentMonthListResult> createRequest() {
            // Each page request is bound to mBookId, which onCreate sets before refresh() runs.
            return new PrintMomentMonthListRequest(mBookId);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mBookId = HBRouter.getLong(intent.getExtras(), "bid", 0L);
        String coverPath = intent.getStringExtra("cover_path");
        String bookTitle = intent.getStringExtra("book_title");
        String bookAuthor = intent.getStringExtra("book_author");
        SelectionStore store = SelectionStore.getInstance();
        // The shared selection store is cleared when this page is first created (not when it is
        // recreated), so picks from an earlier session never carry over. Cover, title and author
        // are then taken from the extras, and title or author is null when the cover page left it
        // unset.
        if (savedInstanceState == null) {
            store.clearAll();
        }
        store.setCover(coverPath);
        store.setTitle(bookTitle);
        store.setAuthor(bookAuthor);
        setContentView(ToolResources.LayoutRes.time_book_activity_chooser);
        setCenterTitle("宝宝记录");
        // The loader puts its list into this container, and refresh() starts the first page load
        // straight away.
        ViewGroup contentView = (ViewGroup) findViewById(ToolResources.IdRes.ptr_container);
        momentLoader.attachToGroup(this, contentView);
        momentLoader.refresh();
        mCountView = (TextView) findViewById(ToolResources.IdRes.tv_choose_moment_count);
        findViewById(ToolResources.IdRes.tv_choose_moment_next).setOnClickListener(this);
        // The submitter is built after the views so it is ready before the next button can be
        // tapped.
        mPrintHelper = new PrintMomentSubmitter(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ToolResources.IdRes.tv_choose_moment_next) {
            analyse("时光书-选择记录下一步");
            // Submission works on whatever SelectionStore holds at this moment, including picks
            // made on the month pages.
            mPrintHelper.submit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are redrawn on every resume so that selection marks changed on a month page show up
        // here. The count is recomputed from the store for the same reason.
        mAdapter.notifyDataSetChanged();
        mCountView.setText(getString(ToolResources.StringRes.print_moment_select_count, SelectionStore.getInstance().getTotalCount()));
    }
}
