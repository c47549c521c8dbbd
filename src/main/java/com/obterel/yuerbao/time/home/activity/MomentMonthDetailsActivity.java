/*
 * Shows the moments of a single month, read from the "gmt_month" router extra, with the "title"
 * extra as the screen title. The month is passed to a hosted MomentListFragment. Load callbacks
 * from the fragment switch an EmptyView between hidden, loading and error-with-retry. A
 * view-created callback connects comment clicks in the list adapter to a CommentView that is
 * inflated lazily. That view sends a CommentRequest and, on success, appends the comment to its
 * moment. The activity listens on EventBus from onCreate to onDestroy and closes itself on any
 * IntArrayEvent.
 */
package com.obterel.yuerbao.time.home.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.time.home.adapter.TimeHomeMomentAdapter;
import com.obterel.yuerbao.time.home.event.IntArrayEvent;
import com.obterel.yuerbao.time.home.fragment.MomentListFragment;
import com.obterel.yuerbao.time.home.model.Comment;
import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.home.model.MomentListResult;
import com.obterel.yuerbao.time.home.model.SendCommentResult;
import com.obterel.yuerbao.time.home.request.CommentRequest;
import com.obterel.yuerbao.time.home.widget.CommentRecyclerView;
import com.obterel.yuerbao.time.home.widget.CommentView;
import com.obterel.yuerbao.time.home.widget.PullToRefreshCommentRecyclerView;
import com.obterel.yuerbao.utils.ViewHelper;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Router(bundleName = "Tool", value = {"yb/time/month_detail"})
@AnalysePage(pageName = "")
public class MomentMonthDetailsActivity extends SwipeBackActivity {

    private String title;
    private String gmtMonth;
    private MomentListFragment momentListFragment;
    private EmptyView emptyView;
    private CommentView commentView;
    private CommentRequest commentRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ToolResources.LayoutRes.time_activity_moment_month_details);
        // Arguments must be read before initContent, because gmtMonth is handed to the fragment it
        // creates.
        initArguments();
        setCenterTitle(title);

        // initMomentList runs before initEmptyView, yet its callbacks use emptyView. This works
        // only because they fire after onCreate has assigned the field.
        initContent();

        EventBus.getDefault().register(this);
    }

    private void initArguments() {
        Bundle args = getIntent().getExtras();
        if (args != null) {
            title = HBRouter.getString(args, "title", null);
            gmtMonth = HBRouter.getString(args, "gmt_month", null);
        }
    }

    private void initContent() {
        initMomentList();
        initEmptyView();
    }

    // Looks up the fragment by tag so a recreated activity reuses the restored one instead of
    // adding a second. Listeners are set in both cases, since they must point at this activity
    // instance.
    private void initMomentList() {
        MomentListFragment fragment = (MomentListFragment) getSupportFragmentManager()
                .findFragmentByTag("MomentListFragment");

        if (fragment == null) {
            fragment = MomentListFragment.newInstance(true, gmtMonth);
            getSupportFragmentManager().beginTransaction().add(ToolResources.IdRes.fl_moment_list_container, fragment, "MomentListFragment")
                    .commit();
        }
        momentListFragment = fragment;
        fragment.setLoadListener(new MomentListFragment.MomentLoadListener() {
            @Override
            public void onLoadSucceeded(MomentListResult momentListResult, int currentPage, boolean forceRefresh) {
                if (!ViewHelper.isActivityDead(MomentMonthDetailsActivity.this)) {
                    // The error state is skipped only for a forced reload of page 1. For example,
                    // page 1 with forceRefresh false, or any failed page 2, binds the retry error.
                    boolean firstPageRefresh = currentPage == 1 && forceRefresh;
                    if (momentListResult.isSuccess()) {
                        // Only a successful first page hides the empty view; a successful later
                        // page leaves it as it is.
                        if (currentPage == 1 && emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        if (!firstPageRefresh) {
                            bindEmptyRetry();
                        }

                    }
                }

            }

            @Override
            public void onLoadFailed(int targetPage, boolean forceRefresh) {
                if (!ViewHelper.isActivityDead(MomentMonthDetailsActivity.this)) {
                    boolean firstPageRefresh = targetPage == 1 && forceRefresh;
                    if (!firstPageRefresh) {
                        bindEmptyRetry();
                    }
                }
            }

            @Override
            public void onLoadFinished(int currentPage, boolean forceRefresh) {
            }

        });
        fragment.setViewCreatedListener(new MomentListFragment.ViewCreatedListener() {

            @Override
            public void onViewCreated(PullToRefreshCommentRecyclerView refreshListView, final CommentRecyclerView recyclerView) {
                final TimeHomeMomentAdapter adapter = (TimeHomeMomentAdapter) recyclerView.getAdapter();

                adapter.setActionListener(new TimeHomeMomentAdapter.MomentActionListener() {

                    @Override
                    public void onCommentClicked(final Comment comment, final int position, final int itemY) {
                        // The ViewStub is inflated on the first comment click only, because a stub
                        // can be inflated once. The keyboard listener is likewise added once.
                        if (commentView == null) {
                            ViewStub vsCommentView = (ViewStub) findViewById(ToolResources.IdRes.vs_comment_view);
                            vsCommentView.inflate();

                            commentView = (CommentView) findViewById(ToolResources.IdRes.comment_view);
                            commentView.addKeyboardListener();
                        }

                        // A click is ignored while an earlier comment request is still active. It
                        // is also ignored when the item at position is not a Moment, because items
                        // of other types can share the adapter's list.
                        if (!ViewHelper.isRequestActive(commentRequest)
                                && adapter.getItems().get(position) instanceof Moment) {
                            final Moment moment = (Moment) adapter.getItems().get(position);

                            // The text passed to show depends on the case. A reply to a parent
                            // comment gets that parent's nickname, render types 1 and 2 get the
                            // fixed prompt, and every other moment gets an empty string.
                            if (comment.mParentId != 0) {
                                commentView.show("" + comment.mParentCommentNick);
                            } else if (moment.getRenderType() != 1 && moment.getRenderType() != 2) {
                                commentView.show("");
                            } else {
                                commentView.show("宝宝这么可爱说点什么吧");
                            }

                            // The listener is replaced on each click, so onSend captures this
                            // click's comment, moment, position and item Y.
                            commentView.setCommentActionListener(new CommentView.CommentActionListener() {
                                @Override
                                public void onSend(final String commentContent) {
                                    // Stored in the field so the isRequestActive check above can
                                    // block another send until this one ends.
                                    commentRequest = new CommentRequest(1);
                                    commentRequest
                                            .setParentId(comment.mParentId)
                                            .setContent(commentContent)
                                            .setMomentId(moment.getMomentId());

                                    // The Comment object given by the adapter is filled in and, on
                                    // success, added to the moment. The same object is not copied
                                    // first.
                                    comment.mOriCommentContent = commentContent;

                                    commentRequest.setCallback(new ResultCallback<SendCommentResult>() {
                                        @Override
                                        public void onFinish() {
                                        }

                                        @Override
                                        public void onSuccess(SendCommentResult sendCommentResult) {
                                            if (sendCommentResult.isSuccess()) {
                                                comment.mCommentId = sendCommentResult.mNewCommentID;
                                                // A moment with no comment list gets a new one here,
                                                // so add never hits null.
                                                if (moment.getComments() == null) {
                                                    moment.setComments(new ArrayList<Comment>(1));
                                                }
                                                moment.getComments().add(comment);
                                                // position indexes getItems(), which does not count
                                                // the header, so a header shifts the row by one. For
                                                // example, position 3 with a header notifies row 4.
                                                adapter.notifyItemChanged(position + (adapter.hasHeader() ? 1 : 0));
                                            } else {
                                                // A failed send only shows the server message.
                                                // onError and onFinish do nothing, and the comment
                                                // stays out of the moment.
                                                ToastUtils.showShortToast(sendCommentResult.mMessage);
                                            }
                                        }

                                        @Override
                                        public void onError(Exception e) {

                                        }
                                    });
                                    addRequestToQueue(commentRequest);
                                }

                                @Override
                                public void onShowEmoji() {
                                    analyse("");
                                }

                                @Override
                                public void onKeyboardShow(int height) {
                                    if (commentView.isKeyboardMode()) {
                                        // Scrolls by the negative of the space below the clicked
                                        // item not covered by the comment view. With a 1920
                                        // screen, itemY 1000 and a 600-high comment view, it
                                        // scrolls by -320.
                                        recyclerView.scrollBy(0, -(ScreenUtils.getScreenHeight()
                                                - itemY - commentView.getHeight()));
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void showLikeAnimation(int x, int y, int width, int height) {

                    }
                });

                recyclerView.setHideCommentViewListener(new CommentRecyclerView.HideCommentViewListener() {
                    @Override
                    public boolean shouldConsumeTouch() {
                        // A touch is consumed only when hide() reports so. Before the comment view
                        // is inflated, touches always pass through.
                        return commentView == null ? false : commentView.hide();
                    }
                });
                // Needs emptyView already set by initEmptyView, because this runs only once the
                // fragment has created its view.
                emptyView.showLoading();

            }
        });
    }

    private void bindEmptyRetry() {
        // The retry reloads page 1 without forcing, so its failure reports through onLoadFailed
        // with forceRefresh false and shows this error again.
        emptyView.showError(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                momentListFragment.loadPage(1, false);
            }
        });
    }

    private void initEmptyView() {
        emptyView = (EmptyView) findViewById(ToolResources.IdRes.ev_empty);
        // Each fetch started by the empty view loads page 1 unforced; the end of a fetch needs no
        // action.
        emptyView.setFetchingListener(new EmptyView.FetchingListener() {
            @Override
            public void onFetchStart() {
                momentListFragment.loadPage(1, false);
            }

            @Override
            public void onFetchEnd() {

            }
        });

    }

    // The event's contents are ignored. MAIN mode delivers on the UI thread, where finish must be
    // called.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IntArrayEvent event) {
        if (!ViewHelper.isActivityDead(this)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the register in onCreate, so no event reaches the activity
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
