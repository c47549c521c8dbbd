/*
 * Shows the comments of one video inside a parent ShortVideoDetailFragment, which handles writing
 * and replying. Pages come from VideoCommentListRequest through one shared ResultCallback: page 1
 * replaces the items and later pages append. The EmptyView covers the loading, empty and error
 * states for page 1, and the adapter's load-more calls cover later pages. A new comment for the
 * same video arrives as a CommentEvent over EventBus, is inserted at the top and closes the list,
 * and showing or hiding the list posts a CommentVisibilityEvent.
 */
package com.obterel.yuerbao.video.detail.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterel.yuerbao.video.detail.adapter.CommentAdapter;
import com.obterel.yuerbao.video.detail.event.CommentEvent;
import com.obterel.yuerbao.video.detail.event.CommentVisibilityEvent;
import com.obterel.yuerbao.video.detail.model.Comment;
import com.obterel.yuerbao.video.detail.model.ShortVideoCommentListResult;
import com.obterel.yuerbao.video.detail.request.VideoCommentListRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.forum.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 短视频详情页评论列表Fragment
 */
public class ShortVideoCommentListFragment extends BaseFragment {

    private long videoId;
    private CommentAdapter commentAdapter;
    private VideoCommentListRequest commentRequest;
    /**
     * pageIndex is the last page that loaded successfully and nextPageIndex the page last
     * requested. Example: with pageIndex 2, loadMore requests 3, and pageIndex becomes 3 only if
     * that request succeeds, so after a failure the next loadMore asks for 3 again.
     */
    private int pageIndex = 1;
    private int nextPageIndex = 1;
    /**
     * Read by the adapter's load-more listener and set to false once a page comes back empty.
     */
    private boolean hasMore = true;

    private View rootView;
    private TextView inputView;
    private PullToRefreshRecyclerView refreshLayout;
    private EmptyView emptyView;
    private RecyclerView recyclerView;

    /**
     * The "video_id" key must match the one read in onCreate.
     */
    public static ShortVideoCommentListFragment newInstance(long videoId) {
        ShortVideoCommentListFragment fragment = new ShortVideoCommentListFragment();
        Bundle args = new Bundle();
        args.putLong("video_id", videoId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, videoId stays 0.
            videoId = args.getLong("video_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.video_fragment_comment_list, container, false);
        initViews(rootView);
        // Registration is paired with the unregister in onDestroyView; EventBus throws if the same
        // subscriber registers twice, so this pair must stay together when the view is recreated.
        EventBus.getDefault().register(this);
        return rootView;
    }

    private void initViews(View rootView) {
        rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCommentList();
            }
        });
        rootView.findViewById(R.id.v_comment_list_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCommentList();
            }
        });
        inputView = (TextView) rootView.findViewById(R.id.tv_comment_list_input);
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent handles writing a comment; under any other parent the tap does
                // nothing.
                Fragment fragment = getParentFragment();
                if (fragment instanceof ShortVideoDetailFragment) {
                    ((ShortVideoDetailFragment) fragment).showCommentInput();
                }
            }
        });

        refreshLayout = (PullToRefreshRecyclerView) rootView.findViewById(R.id.ptr_comment_list);
        recyclerView = refreshLayout.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        commentAdapter = new CommentAdapter(getActivity(), null);
        commentAdapter.setOnCommentClickListener(new CommentAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(Comment comment) {
                // A reply needs the author's uid and nick, so a comment without a user cannot be
                // replied to.
                Fragment fragment = getParentFragment();
                if (fragment instanceof ShortVideoDetailFragment
                        && comment.mUser != null) {
                    ((ShortVideoDetailFragment) fragment).showReplyInput(comment.mCommentId,
                            comment.mUser.uid, comment.mUser.nick);
                }
            }
        });
        commentAdapter.setLoadMoreListener(new LoadMoreRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public boolean hasMore() {
                return hasMore;
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        recyclerView.setAdapter(commentAdapter);
        emptyView = (EmptyView) rootView.findViewById(R.id.ev_empty);
        emptyView.setBackgroundColor(Color.TRANSPARENT);
        // Pull-to-refresh is turned off; page 1 is loaded only through the EmptyView's fetch-start
        // callback below and the error view's retry.
        refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {

            }
        });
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

    public TextView getCommentInputView() {
        return inputView;
    }

    /**
     * False until onCreateView has inflated the root view.
     */
    public boolean isCommentListShowing() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * The visibility event is posted even before the view exists; the loading state is shown again
     * only while the adapter holds no items.
     */
    public void showCommentList() {
        EventBus.getDefault().post(new CommentVisibilityEvent(false));
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
            if (commentAdapter.getItems().size() == 0) {
                emptyView.showLoading();
            }
        }
    }

    public void hideCommentList() {
        EventBus.getDefault().post(new CommentVisibilityEvent(true));
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    private void refresh() {
        loadPage(1);
    }

    private void loadMore() {
        loadPage(pageIndex + 1);
    }

    /**
     * Only one request runs at a time: a call made while the previous request is unfinished is
     * dropped, not queued.
     */
    private void loadPage(int page) {
        if (commentRequest != null && !commentRequest.isFinished()) {
            return;
        }
        commentRequest = new VideoCommentListRequest(videoId);
        commentRequest.setPage(page);
        commentRequest.setCallback(resultCallback);
        addRequest(commentRequest);
        // Recorded so the shared callback knows which page the answer belongs to; pageIndex
        // changes only on success.
        nextPageIndex = page;
    }

    private ResultCallback<ShortVideoCommentListResult> resultCallback = new ResultCallback<ShortVideoCommentListResult>() {
        @Override
        public void onSuccess(ShortVideoCommentListResult result) {
            // Skips all view work once the activity is gone, since the answer can arrive after the
            // user has left.
            if (AndroidUtils.isActivityDestroyed(getActivity())) {
                return;
            }

            if (result.isSuccess()) {
                pageIndex = nextPageIndex;
                List<Comment> list = result.getList();
                boolean isEmpty = CollectionUtils.isEmpty(list);
                // Page 1 replaces the list: the empty or hidden state is chosen first, then the
                // old items are cleared and the new ones added, so a reload does not pile onto old
                // rows.
                if (pageIndex == 1) {
                    if (isEmpty) {
                        emptyView.showEmptyWithResources(
                                R.drawable.img_publish,
                                R.string.video_coment_list_empty,
                                -1, 0, null);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    commentAdapter.clearItems();
                }
                commentAdapter.addItems(list);
                // An empty page ends paging. Example: page 3 returns no comments, so hasMore
                // becomes false and the load-more listener reports no more pages.
                hasMore = !isEmpty;

            } else {
                // pageIndex is still the last successful page here. The error view appears only
                // when the failed request was for page 1, and its retry reloads page 1.
                if (nextPageIndex == 1) {
                    onError(null);
                }
                ToastUtils.showShortToast(result.mMessage);
            }

            // For any page after the first, the adapter's load-more state is ended here, whether
            // or not the result reported success.
            if (nextPageIndex != 1) {
                commentAdapter.onLoadSuccess();
            }
        }

        @Override
        public void onError(Exception e) {
            // Failures of later pages go to the adapter through onLoadFailed and leave the loaded
            // items in place.
            if (nextPageIndex != 1) {
                commentAdapter.onLoadFailed();
            } else {
                emptyView.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadPage(1);
                    }
                });
            }
        }

        @Override
        public void onFinish() {

        }
    };

    /**
     * Runs on the main thread because it changes the adapter and views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommentEvent event) {
        if (event.comment == null || commentAdapter == null) {
            return;
        }
        // Comments for another video are ignored, since one fragment serves one video id.
        if (event.comment.mVid == videoId) {
            if (!TextUtils.isEmpty(event.targetUserName)) {
                // Changes the event's own Comment, so anyone else holding it sees the prefixed
                // text. Example: targetUserName "x" and text "hi" give "@x：hi".
                event.comment.mContent = "@" + event.targetUserName + "：" + event.comment.mContent;
            }
            // 有头部时插在头部之后
            commentAdapter.insertItem(commentAdapter.hasHeader() ? 1 : 0, event.comment);
            // Posted so the scroll runs after the RecyclerView has laid out the inserted row.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(0);
                }
            });
            // When a video had no comments, its first one hides the empty view so that the new row
            // can be seen.
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
            // Closing the list here also posts CommentVisibilityEvent(true).
            hideCommentList();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops events from reaching a fragment whose views are gone.
        EventBus.getDefault().unregister(this);
    }
}
