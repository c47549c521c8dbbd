/*
 * Screen listing the followers of a user, the signed-in one by default, as a paged list with
 * pull-to-refresh, load-more and an empty/error view. Page 1 is loaded from a pull, from the empty
 * view's fetch, or from any FollowEvent, and later pages come from the adapter's load-more hook.
 * Only one request runs at a time. The shared listener uses requestPage to tell a refresh from a
 * load-more and moves page forward only on success, while the title follows the server's
 * follower-count text.
 */
package com.valsaro.minebex.forum.follow.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.account.model.UserInfo;
import com.obterel.yuerbao.follow.FollowEvent;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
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
import com.valsaro.minebex.forum.follow.model.Follower;
import com.valsaro.minebex.forum.follow.model.MyFansResult;
import com.valsaro.minebex.forum.follow.request.FansListRequest;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的粉丝/他的粉丝
 */
@Router(bundleName = "Forum", value = {"bb/forum/my_fans"})
@AnalysePage(pageName = "")
public class MyFansActivity extends SwipeBackActivity {

    private PullToRefreshRecyclerView refreshView;
    private MyFollowAdapter adapter;
    private EmptyView emptyView;
    private FansListRequest request;

    private int uid;
    // page advances to requestPage only when a response succeeds, so a failed load-more asks for
    // the same page again.
    private int page = 1;//当前加载的页
    private int requestPage = 1;//正在请求的页
    // Stays true until a page comes back empty, so paging ends one request after the last filled
    // page.
    private boolean hasMore = true;

    // The default of true also covers a launch without extras, where uid stays 0.
    private boolean isSelf = true;
    private String nickName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_my_fans);

        readArguments();
        // Shows a zero count until the first successful response supplies the real count text.
        updateTitle("0");

        initViews();
        registerEventBus();
    }

    private void updateTitle(String counts) {
        setCenterTitle(isSelf ? getString(R.string.forum_my_fans, counts) : getString(R.string.forum_other_fans, nickName, counts));
    }

    // A missing uid or nick_name key falls back to the signed-in user's value, so a bare launch
    // shows the user's own fans. isSelf compares ids, not names.
    private void readArguments() {
        Bundle args = getIntent().getExtras();
        if (args != null) {
            UserInfo user = AccountManager.getInstance().getUserInfo();
            uid = HBRouter.getInt(args, "uid", user.mUId);
            nickName = HBRouter.getString(args, "nick_name", user.mNick);
            isSelf = uid == user.mUId;
        }
    }

    private void initViews() {
        refreshView = initRefreshView();
        initRecyclerView();
        initEmptyView(refreshView);
    }

    private PullToRefreshRecyclerView initRefreshView() {
        PullToRefreshRecyclerView refreshView = (PullToRefreshRecyclerView) findViewById(R.id.ptr_my_fans);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                refresh();
            }
        });
        return refreshView;
    }

    private void initRecyclerView() {
        RecyclerView rvMyFans = refreshView.getRefreshableView();
        rvMyFans.setLayoutManager(new LinearLayoutManager(this));
        rvMyFans.addItemDecoration(new AdapterDividerItemDecoration(this, R.drawable.divider_horizontal));
        adapter = new MyFollowAdapter(this, uid, 1);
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
        rvMyFans.setAdapter(adapter);
    }

    private void initEmptyView(PullToRefreshRecyclerView refreshView) {
        emptyView = (EmptyView) findViewById(R.id.ev_my_fans);
        // onCreate makes no request directly; refresh runs from this onFetchStart, from a pull, or
        // from a FollowEvent.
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

    private void refresh() {
        loadPage(1);
    }

    private void loadNextPage() {
        loadPage(page + 1);
    }

    // Ignores the call while an earlier request is unfinished, so a pull during a load-more is
    // dropped, not queued. requestPage is recorded for the callbacks; the parameter shadows the
    // page field.
    private void loadPage(int page) {
        if (isRequesting()) return;
        request = new FansListRequest(uid);
        request.setPage(page);
        request.setCallback(listener);
        addRequestToQueue(request);
        requestPage = page;
    }

    private boolean isRequesting() {
        return request != null && !request.isFinished();
    }

    private ResultCallback<MyFansResult> listener = new ResultCallback<MyFansResult>() {
        @Override
        public void onSuccess(MyFansResult result) {
            if (!AndroidUtils.isActivityDestroyed(MyFansActivity.this)) {
                if (result.isSuccess()) {
                    // The page is committed only now. For example, loading page 3 after page 2
                    // sets page to 3 here, while a failure leaves it at 2.
                    page = requestPage;
                    List<Follower> fansList = result.getList();
                    // Keeps the previous title when the server sends no count text.
                    if (!TextUtils.isEmpty(result.fans_count_str)) {
                        updateTitle(result.fans_count_str);
                    }
                    boolean isEmptyData = CollectionUtils.isEmpty(fansList);
                    // Page 1 replaces the list, so the adapter is cleared before the add below,
                    // and the empty view either shows the empty state or hides.
                    if (page == 1) {
                        if (isEmptyData) {
                            // The user's own empty list offers a button; another user's empty list
                            // shows text only.
                            if (isSelf) {
                                emptyView.showEmptyWithButton(R.string.forum_my_fans_empty, 0,
                                        R.string.forum_my_fans_empty_button, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                UrlRouter.openUrl("", MyFansActivity.this);
                                            }
                                        });
                            } else {
                                emptyView.showEmptyText(R.string.forum_other_fans_empty, -1);
                            }
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }

                        adapter.clearItems();
                    }

                    adapter.addItems(fansList);

                    hasMore = !isEmptyData;
                } else {
                    // Only a failed first page swaps the content for the error view with a retry.
                    // A failed later page keeps the loaded items, and the message is toasted in
                    // both cases.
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

                // Ends the adapter's load-more state for every later-page reply, whether it
                // succeeded or not.
                if (requestPage != 1) {
                    adapter.onLoadSuccess();
                }
            }
        }

        @Override
        public void onError(Exception e) {
            // A network failure on a later page lets the adapter mark the load failed. On page 1
            // the error view's retry reloads requestPage.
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

        @Override
        public void onFinish() {
            // Stops the pull spinner after page-1 requests only; load-more pages leave it alone.
            if (requestPage == 1) {
                refreshView.onRefreshComplete();
            }
        }
    };

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    // Any follow change reloads from page 1 on the main thread. If a request is still in flight,
    // loadPage drops the reload.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(FollowEvent event) {
        refresh();
    }

    // Unregisters to balance the EventBus registration made in onCreate.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

}
