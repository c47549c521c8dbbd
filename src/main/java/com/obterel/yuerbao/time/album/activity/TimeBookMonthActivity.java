/*
 * Shows one month of a book's moments in a MomentListFragment in selection mode, so the user can
 * pick moments for printing. The month and book id come from the extras set by the chooser page.
 * The fragment's load callbacks drive the page title and the empty or error view. A menu toggle
 * selects or clears every record, and the fragment owns those selections. The selected count is
 * read from the shared SelectionStore, and it is refreshed on each MomentSelectionChangedEvent
 * received while the page is registered, between onCreate and onDestroy.
 */
package com.obterel.yuerbao.time.album.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.time.album.event.MomentSelectionChangedEvent;
import com.obterel.yuerbao.time.album.model.SelectionStore;
import com.obterel.yuerbao.time.home.fragment.MomentListFragment;
import com.obterel.yuerbao.time.home.model.MomentListResult;
import com.obterel.yuerbao.time.home.widget.CommentRecyclerView;
import com.obterel.yuerbao.time.home.widget.PullToRefreshCommentRecyclerView;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.utils.ViewHelper;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.widget.EmptyView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 时光书照片选择月份详情页
 */
@Router(value = "yb/timebook/month_details", bundleName = "Tool")
@AnalysePage(pageName = "时光书月份详情")
public class TimeBookMonthActivity extends SwipeBackActivity {

    /**
     * Tracks only what the menu toggle last did, and picks its label. Selections made one by one
     * in the list do not change it.
     */
    private boolean allSelected;
    private MomentListFragment momentFragment;
    private TextView countView;
    private PrintMomentSubmitter printHelper;
    private EmptyView emptyView;
    private long bookId;
    private String gmtMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ToolResources.LayoutRes.time_book_activity_month);
        readExtras();
        initViews();
        printHelper = new PrintMomentSubmitter(this);
        // Registration lasts until onDestroy, so count updates reach this page even while it is in
        // the background.
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu item id 1 is the select-all toggle that onOptionsItemSelected handles.
        menu.add(0, 1, 0, allSelected ? "取消全选" : "全选").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                analyse("时光书-全选记录");
                if (allSelected) {
                    // travel and cancle all selection.
                    momentFragment.clearSelection();
                } else {
                    // travel and select all records
                    momentFragment.selectAll();
                }
                allSelected = !allSelected;
                // Rebuilding the menu calls onCreateOptionsMenu again, so the label flips to match
                // allSelected.
                invalidateOptionsMenu();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bookId = HBRouter.getLong(extras, "bid", 0L);
            // Both values stay at their defaults (0 and null) when the activity is started without
            // extras.
            gmtMonth = HBRouter.getString(extras, "gmt_month", null);
        }
    }

    private void initViews() {
        // The empty view must exist before the fragment, because the fragment's view-created
        // callback calls showLoading on it.
        initEmptyView();
        initFragment();
        countView = (TextView) findViewById(ToolResources.IdRes.tv_choose_moment_count);
        countView.setText(getString(ToolResources.StringRes.print_moment_select_count, SelectionStore.getInstance().getTotalCount()));
        findViewById(ToolResources.IdRes.tv_choose_moment_next).setOnClickListener(v -> printHelper.submit());
    }

    private void initFragment() {
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up by tag to avoid adding a second copy.
        MomentListFragment momentFragment = (MomentListFragment) getSupportFragmentManager().findFragmentByTag("MomentListFragment");
        if (momentFragment == null) {
            momentFragment = MomentListFragment.newInstance(true, gmtMonth, true, bookId);
            getSupportFragmentManager().beginTransaction().add(ToolResources.IdRes.fl_moment_list_container, momentFragment, "MomentListFragment")
                    .commit();
        }
        this.momentFragment = momentFragment;
        // Listeners are set again on every onCreate, because a restored fragment would otherwise
        // still point at the old activity.
        momentFragment.setLoadListener(new MomentListFragment.MomentLoadListener() {
            @Override
            public void onLoadSucceeded(MomentListResult result, int page, boolean refresh) {
                if (!ViewHelper.isActivityDead(TimeBookMonthActivity.this)) {
                    // A first page here means page 1 loaded by a refresh. Page 1 loaded with
                    // refresh false, as retry does, does not count.
                    boolean firstPage = page == 1 && refresh;
                    if (result.isSuccess()) {
                        // Any successful page 1 sets the title from the result and hides the empty
                        // view.
                        if (page == 1) {
                            setCenterTitle(result.mTitle);
                            if (emptyView != null)
                                emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        // A failed first-page refresh keeps the current list in place, while a
                        // failed retry or later page shows the error view. For example,
                        // loadPage(1, false) failing leads to showLoadError.
                        if (!firstPage)
                            showLoadError();
                    }
                }
            }

            @Override
            public void onLoadFailed(int page, boolean refresh) {
                if (!ViewHelper.isActivityDead(TimeBookMonthActivity.this)) {
                    boolean firstPage = page == 1 && refresh;
                    if (!firstPage)
                        showLoadError();
                }
            }

            @Override
            public void onLoadFinished(int page, boolean refresh) {

            }
        });
        momentFragment.setViewCreatedListener(new MomentListFragment.ViewCreatedListener() {
            @Override
            public void onViewCreated(PullToRefreshCommentRecyclerView pullRecyclerView, CommentRecyclerView recyclerView) {
                // Once the fragment's list exists, the page enters loading; the empty view's
                // fetch-start callback then requests page 1.
                emptyView.showLoading();
            }
        });
    }

    private void initEmptyView() {
        emptyView = (EmptyView) findViewById(ToolResources.IdRes.ev_empty);
        emptyView.setFetchingListener(new EmptyView.FetchingListener() {
            @Override
            public void onFetchStart() {
                // Uses the momentFragment field, which initFragment sets before any load is
                // triggered.
                momentFragment.loadPage(1, false);
            }

            @Override
            public void onFetchEnd() {

            }
        });
    }

    private void showLoadError() {
        emptyView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying loads page 1 without refresh, so a second failure reaches showLoadError
                // again.
                momentFragment.loadPage(1, false);
            }
        });
    }

    @Subscribe
    public void onEventMainThread(MomentSelectionChangedEvent event) {
        // The count is read from the store each time instead of from the event, so it stays in
        // step with every other page that uses the store.
        countView.setText(getString(ToolResources.StringRes.print_moment_select_count, SelectionStore.getInstance().getTotalCount()));
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching views that are being
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
