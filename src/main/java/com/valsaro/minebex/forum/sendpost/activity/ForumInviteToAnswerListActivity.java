/*
 * Shows the users recommended to answer one post, grouped under tag headings, and lets the user
 * invite any of them. onCreate reads the post id and builds the pull-to-refresh list, its adapter
 * and the empty view. Pull-to-refresh, the empty view's fetch callback and the error-retry click
 * all reach loadInvites, which lets only one list request run at a time through the inviteRequest
 * field. The shared inviteListener flattens each result into heading and user rows for the
 * adapter. An invite click sends its own add request and, on success, redraws that user's row as
 * invited.
 */
package com.valsaro.minebex.forum.sendpost.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.AdapterDividerItemDecoration;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.sendpost.adapter.InviteAnswererAdapter;
import com.valsaro.minebex.forum.sendpost.model.InviteToAnswerListResult;
import com.valsaro.minebex.forum.sendpost.request.InviteAnswerAddRequest;
import com.valsaro.minebex.forum.sendpost.request.InviteAnswerListRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐回答者列表
 */
@AnalysePage(pageName = "推荐回答页")
@Router(bundleName = "Forum", value = {"bb/forum/invite_to_answer"})
public class ForumInviteToAnswerListActivity extends SwipeBackActivity implements InviteAnswererAdapter.OnInviteClickListener {

    private PullToRefreshRecyclerView pullRefreshView;
    private InviteAnswererAdapter inviteAdapter;
    private EmptyView emptyView;
    private InviteAnswerListRequest inviteRequest;
    // Defaults to 0 when the bundle has no "post_id", and is passed unchanged to both the list
    // request and every invite request.
    private int postId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();

        postId = HBRouter.getInt(bundle, "post_id", 0);

        setContentView(R.layout.forum_activity_invited_to_answer_list);
        setCenterTitle("推荐回答者");
        initViews();
    }

    private void initViews() {
        initPullRefresh();
        initRecyclerView();
        initEmptyView(pullRefreshView);
    }

    private void initPullRefresh() {
        pullRefreshView = (PullToRefreshRecyclerView) findViewById(R.id.ptr_invite_to_answter);
        pullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                reload();
            }
        });
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = pullRefreshView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // inviteAdapter is read lazily in getItemOffsets; it is assigned just below, before the
        // adapter is set, so it is non-null whenever rows are laid out.
        recyclerView.addItemDecoration(new AdapterDividerItemDecoration(this, R.drawable.divider_horizontal) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int pos = parent.getChildAdapterPosition(view);
                int viewType = inviteAdapter.getItemViewType(pos);


                // Only rows of adapter view type 1 get a 1-pixel bottom gap; every other row gets
                // none. This replaces whatever offsets the super call produced.
                if (viewType == 1) {
                    outRect.set(0, 0, 0, 1);
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        });

        inviteAdapter = new InviteAnswererAdapter(this);
        recyclerView.setAdapter(inviteAdapter);
    }

    private void initEmptyView(PullToRefreshRecyclerView pullRefreshListView) {
        emptyView = (EmptyView) findViewById(R.id.ev_invite_to_answter);
        emptyView.setFetchingListener(new EmptyView.FetchingListener() {
            @Override
            public void onFetchStart() {
                reload();
            }

            @Override
            public void onFetchEnd() {

            }
        });
        // This only switches the empty view to its loading state; no request is queued here.
        emptyView.showLoading();
    }

    private void reload() {
        loadInvites();
    }

    // One callback is shared by every list request. Each method first returns if the activity is
    // destroyed, so no view is touched after teardown.
    private ResultCallback<InviteToAnswerListResult> inviteListener = new ResultCallback<InviteToAnswerListResult>() {
        @Override
        public void onSuccess(InviteToAnswerListResult result) {
            if (AndroidUtils.isActivityDestroyed(ForumInviteToAnswerListActivity.this)) {
                return;
            }
            if (result.isSuccess()) {
                List<InviteToAnswerListResult.RecommendTag> list = result.getList();
                if (CollectionUtils.isEmpty(list)) {
                    emptyView.showEmptyText(R.string.forum_invite_to_answer_empty_title, -1);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                // The adapter is cleared and refilled on each success, not appended to. For
                // example, two tags with 3 and 2 users become 7 rows: a note, 3 users, a note, 2
                // users.
                inviteAdapter.clearItems();
                // Left as a raw List because it mixes InviteNote headings with recommended-user
                // objects.
                List dataList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    InviteToAnswerListResult.InviteNote title = new InviteToAnswerListResult.InviteNote();
                    title.content = list.get(i).tagName;
                    dataList.add(title);
                    dataList.addAll(list.get(i).recommendUsers);
                }

                inviteAdapter.addItems(dataList);
            } else {
                // A response that is not a success shows the error state with a retry that calls
                // loadInvites directly, then toasts the server message.
                emptyView.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadInvites();
                    }
                });
                ToastUtils.showShortToast(result.mMessage);
            }
        }

        @Override
        public void onError(Exception e) {
            if (AndroidUtils.isActivityDestroyed(ForumInviteToAnswerListActivity.this)) {
                return;
            }
            emptyView.showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadInvites();
                }
            });
            ToastUtils.showShortToast("网络异常");
        }

        // Runs after both success and error, so the pull-to-refresh indicator is always stopped.
        @Override
        public void onFinish() {
            if (AndroidUtils.isActivityDestroyed(ForumInviteToAnswerListActivity.this)) {
                return;
            }

            pullRefreshView.onRefreshComplete();
        }
    };

    // If a list request is still running, this returns without queuing another. The running
    // request's onFinish still ends any pending refresh.
    private void loadInvites() {
        if (isRequesting()) {
            return;
        }

        inviteRequest = new InviteAnswerListRequest(postId);
        inviteRequest.setCallback(inviteListener);
        addRequestToQueue(inviteRequest);
    }

    // False before the first load, while inviteRequest is still null.
    private boolean isRequesting() {
        return inviteRequest != null && !inviteRequest.isFinished();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Each click builds and queues its own add request. Nothing here blocks a second click while
    // the first request is still running.
    @Override
    public void onInviteClick(final InviteToAnswerListResult.RecommendUser recommendUser) {
        analyse("发送邀请按钮");
        final InviteAnswerAddRequest request = new InviteAnswerAddRequest(recommendUser.userId, postId);
        request.setCallback(new ResultCallback<ApiError>() {
            @Override
            public void onSuccess(ApiError apiError) {
                // The server message is toasted whether or not the invite succeeded.
                ToastUtils.showShortToast(apiError.mMessage);
                if (apiError.isSuccess()) {
                    // The flag is set on the same object the click handed in, which is then
                    // located in the adapter with indexOfItem so only that row is rebound.
                    recommendUser.invited = true;
                    // 有头部时条目位置需要后移一位
                    inviteAdapter.notifyItemChanged(
                            inviteAdapter.indexOfItem(recommendUser) + (inviteAdapter.hasHeader() ? 1 : 0));
                }
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showShortToast("网络异常");
            }

            @Override
            public void onFinish() {

            }
        });
        addRequestToQueue(request);
    }
}
