/*
 * Screen listing the users someone follows, the signed-in user by default. The list sits inside a
 * pull-to-refresh nested scroll view that can also hold a recommendation fragment and a count bar
 * above it. Paging mirrors the fans screen: one request at a time, requestPage marks the page in
 * flight, page advances only on success, and page 1 clears the adapter. The list and empty view
 * heights are computed as screen height minus the status area, toolbar and the views above them,
 * and recomputed when the recommendations resize or close.
 */
package com.valsaro.minebex.forum.follow.activity;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.account.model.UserInfo;
import com.obterel.yuerbao.follow.FollowEvent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshNestedScrollView;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.AdapterDividerItemDecoration;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.follow.adapter.MyFollowAdapter;
import com.valsaro.minebex.forum.follow.fragment.RecommendFollowingFragment;
import com.valsaro.minebex.forum.follow.model.Follower;
import com.valsaro.minebex.forum.follow.model.MyFollowingsResult;
import com.valsaro.minebex.forum.follow.request.FollowingListRequest;
import com.valsaro.minebex.forum.follow.widget.RecommendFollowingView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的关注/他的关注
 */
@Router(bundleName = "Forum", value = {"bb/forum/my_followings"})
@AnalysePage(pageName = "")
public class MyFollowingsActivity extends SwipeBackActivity {

    private int uid;

    private PullToRefreshNestedScrollView refreshView;
    private RecyclerView recyclerView;

    private View countLayout;
    private TextView countText;

    private MyFollowAdapter adapter;
    private EmptyView emptyView;
    private FollowingListRequest request;

    private int page = 1;//当前加载的页
    private int requestPage = 1;//正在请求的页
    private boolean hasMore = true;
    private RecommendFollowingFragment recommendFragment;

    private boolean isSelf = true;
    private String nickName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_my_followings);

        readArguments(savedInstanceState);
        // Zero is a placeholder until the first successful response sets the real count.
        updateTitle(0);

        initViews();
        registerEventBus();
    }

    // Counts below 10000 print as plain decimals, so 9876 gives "9876". Larger counts are cut to
    // whole ten-thousands before formatting, so 25300 gives an intPart of 2.
    private String buildTitle(int count) {
        String cntStr;
        if (count < 10000) {
            cntStr = Integer.toString(count);
        } else {
            int intPart = count / 10000;
            cntStr = String.format("", intPart);
        }
        return isSelf ? getString(R.string.forum_my_followings, cntStr)
                : getString(R.string.forum_other_followings, nickName, cntStr);
    }

    private void updateTitle(int count) {
        setCenterTitle(buildTitle(count));
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    // Any follow change reloads from page 1 on the main thread, unless loadPage drops it because a
    // request is in flight.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(FollowEvent event) {
        refresh();
    }

    // Saves uid and nick_name under the same keys that readArguments reads, so a recreated screen
    // shows the same person.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("uid", uid);
        outState.putString("nick_name", nickName);
    }


    // After recreation, saved state wins over intent extras. With neither present the method
    // returns early, leaving uid at 0 and isSelf true. Otherwise, missing extras fall back to the
    // signed-in user's id and nick.
    private void readArguments(Bundle savedInstanceState) {
        Bundle args = getIntent().getExtras();
        if (args == null && savedInstanceState == null) return;
        UserInfo user = AccountManager.getInstance().getUserInfo();
        if (savedInstanceState == null) {
            uid = HBRouter.getInt(args, "uid", user.mUId);
            nickName = HBRouter.getString(args, "nick_name", user.mNick);
        } else {
            uid = savedInstanceState.getInt("uid");
            nickName = savedInstanceState.getString("nick_name");
        }
        isSelf = uid == user.mUId;
    }

    // Order matters. The count view comes first because initRecommend and the list sizing read it,
    // and refreshView must be assigned before bindScrollListener reads the field.
    private void initViews() {
        initCountView();
        initRecommend();

        refreshView = initRefreshView();
        recyclerView = initRecyclerView();
        bindScrollListener(recyclerView);

        initEmptyView(refreshView);
    }

    private void bindScrollListener(final RecyclerView rvRecommend) {
        final NestedScrollView scrollView = refreshView.getRefreshableView();
        scrollView.setOnScrollChangeListener(
                new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // While the outer view can still scroll down, the inner list's nested
                        // scrolling stays off. Once the outer view reaches its bottom, the list
                        // takes over scrolling.
                        boolean canScroll = ViewCompat.canScrollVertically(scrollView, 1);
                        rvRecommend.setNestedScrollingEnabled(!canScroll);
                    }
                }
        );
    }

    private void initCountView() {
        countLayout = findViewById(R.id.ll_my_followings_count);
        countText = (TextView) countLayout.findViewById(R.id.tv_my_followings_count);
        countText.setText(buildTitle(0));
    }

    // Adds the recommendation fragment only for the user's own list, and only when canShowView
    // returns false for this tag. The count bar becomes visible together with it.
    private void initRecommend() {
        if (!RecommendFollowingFragment.canShowView("MyFollowings") && isSelf) {
            recommendFragment = RecommendFollowingFragment.newInstance(0);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_recommend_followings_container,
                            recommendFragment, "MyFollowings")
                    .commit();
            recommendFragment.setOnCloseListener(new RecommendFollowingView.OnCloseListener() {
                @Override
                public void onClose() {
                    // Closing hides the count bar and removes the fragment. It then resizes the
                    // list to the screen height minus the status area and toolbar, for example
                    // 1920 - 72 - 168 = 1680 px, since nothing sits above the list any more.
                    countLayout.setVisibility(View.GONE);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .remove(recommendFragment)
                            .commit();

                    Rect outRect = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
                    int screenHeight = getResources().getDisplayMetrics().heightPixels;
                    recyclerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            screenHeight - outRect.top - mToolBar.getHeight()));
                }
            });
            recommendFragment.setOnHeightChangedListener(new RecommendFollowingView.OnHeightChangedListener() {
                @Override
                public void onHeightChanged(int newHeight, int delta) {
                    // Resizes the empty view to fill the space the recommendations leave.
                    adjustEmptyViewHeight(newHeight);
                }
            });
            countLayout.setVisibility(View.VISIBLE);
        }
    }

    private PullToRefreshNestedScrollView initRefreshView() {
        PullToRefreshNestedScrollView refreshView = (PullToRefreshNestedScrollView)
                findViewById(R.id.ptr_my_followings);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<NestedScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<NestedScrollView> refreshView) {
                // A pull also refreshes the recommendations while the fragment is attached, then
                // reloads page 1.
                if (recommendFragment != null && recommendFragment.isAdded()) {
                    recommendFragment.loadRecommendations();
                }
                refresh();
            }
        });
        return refreshView;
    }

    private RecyclerView initRecyclerView() {
        final RecyclerView rvMyFollowings = (RecyclerView) findViewById(R.id.rv_recommend_followings);
        rvMyFollowings.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling starts off so the outer scroll view scrolls first; the scroll listener
        // turns it on at the bottom.
        rvMyFollowings.setNestedScrollingEnabled(false);
        rvMyFollowings.addItemDecoration(new AdapterDividerItemDecoration(this, R.drawable.divider_horizontal));
        adapter = new MyFollowAdapter(this, uid, 0);
        adapter.setLoadMoreListener(new LoadMoreRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public boolean hasMore() {
                return hasMore;
            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        rvMyFollowings.setAdapter(adapter);
        // Posted so the toolbar and count text have measured heights. The list then fills the
        // screen minus the status area, toolbar and count text, for example 1920 - 72 - 168 - 120
        // = 1560 px.
        rvMyFollowings.post(new Runnable() {
            @Override
            public void run() {
                Rect outRect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                rvMyFollowings.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        screenHeight - outRect.top - mToolBar.getHeight() - countText.getHeight()));
            }
        });

        return rvMyFollowings;
    }

    private void initEmptyView(PullToRefreshNestedScrollView refreshView) {
        emptyView = (EmptyView) findViewById(R.id.ev_recommend_followings);
        emptyView.setBackgroundColor(Color.WHITE);
        emptyView.setFetchingListener(new EmptyView.FetchingListener() {
            @Override
            public void onFetchStart() {
                refresh();
            }

            @Override
            public void onFetchEnd() {

            }
        });
        emptyView.showLoading();
    }

    // Posted so measured heights can be read, and the count bar is subtracted only while it is
    // visible. For example, with a 600 px recommendation block: 1920 - 72 - 168 - 120 - 600 = 960
    // px.
    private void adjustEmptyViewHeight(final int newHeight) {
        emptyView.post(new Runnable() {
            @Override
            public void run() {
                int countViewHeight = countLayout.getVisibility() == View.VISIBLE ? countLayout.getHeight() : 0;
                Rect outRect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                emptyView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        screenHeight - outRect.top - mToolBar.getHeight() - countViewHeight - newHeight));
            }
        });
    }

    private void refresh() {
        loadPage(1);
    }

    private void loadNextPage() {
        loadPage(page + 1);
    }

    // Ignored while the previous request is unfinished, so a refresh during a load-more is
    // dropped.
    private void loadPage(int page) {
        if (isRequesting()) return;
        request = new FollowingListRequest(uid);
        request.setPage(page);
        request.setCallback(listener);
        addRequestToQueue(request);
        requestPage = page;
    }

    private boolean isRequesting() {
        return request != null && !request.isFinished();
    }

    // Shows the raw count, unlike the title, which shortens counts of 10000 and more.
    private String buildCountText(int count) {
        return isSelf ? getString(R.string.forum_my_followings_count, count) :
                getString(R.string.forum_other_followings_count, nickName, count);
    }

    private ResultCallback<MyFollowingsResult> listener = new ResultCallback<MyFollowingsResult>() {
        @Override
        public void onSuccess(MyFollowingsResult result) {
            if (!AndroidUtils.isActivityDestroyed(MyFollowingsActivity.this)) {
                if (result.isSuccess()) {
                    // The count text and title update on every successful page, not only on page
                    // 1.
                    countText.setText(buildCountText(result.follow_count));
                    updateTitle(result.follow_count);
                    // The requested page is committed only on success. A failed load-more leaves
                    // page unchanged, so the next attempt asks for the same page.
                    page = requestPage;
                    List<Follower> followingList = result.getList();
                    boolean isEmptyData = CollectionUtils.isEmpty(followingList);
                    if (page == 1) {
                        if (isEmptyData) {
                            emptyView.showEmptyText(isSelf ? R.string.forum_my_following_empty :
                                    R.string.forum_other_following_empty, 0);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        adapter.clearItems();
                    }
                    adapter.addItems(followingList);
                    // Paging stops at the first empty page.
                    hasMore = !isEmptyData;
                } else {
                    // A failed first page shows the error view with a retry of requestPage. Later
                    // pages keep their items, and the message is toasted in both cases.
                    if (requestPage == 1) {
                        emptyView.showError(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadPage(requestPage);
                            }
                        });
                    }
                    ToastUtils.showShortToast(result.mMessage);
                }
                // Clears the adapter's load-more state for every later-page reply.
                if (requestPage != 1) {
                    adapter.onLoadSuccess();
                }
            }
        }

        @Override
        public void onError(Exception e) {
            // Skips all view work once the activity is destroyed.
            if (!AndroidUtils.isActivityDestroyed(MyFollowingsActivity.this)) {
                if (requestPage != 1) {
                    adapter.onLoadFailed();
                } else {
                    emptyView.showError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadPage(requestPage);
                        }
                    });
                }
            }
        }

        @Override
        public void onFinish() {
            if (!AndroidUtils.isActivityDestroyed(MyFollowingsActivity.this)) {
                // Only page-1 requests stop the pull spinner.
                if (requestPage == 1) {
                    refreshView.onRefreshComplete();
                }
            }
        }
    };

    // Balances the EventBus registration made in onCreate.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }
}
