/*
 * Shows the replies under one comment of a forum post, pages them from the server and lets the
 * user reply, copy, report, mute or delete them. A pull-to-refresh reloads page one and the
 * adapter's load-more hook appends later pages, and both share one request field so only one list
 * request runs at a time. Replies are sent through SendPostDialogFragment, and the result comes
 * back as an EventBus ForumCommentResult that is appended locally. Reply and delete events also
 * raise or lower the count shown in the title, and long-press menus are built from the permissions
 * returned by the latest refresh.
 */
package com.valsaro.minebex.forum.promotion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.keyboard.util.KeyboardUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.CommentActionHelper;
import com.valsaro.minebex.forum.post.CommentMenuDialog;
import com.valsaro.minebex.forum.post.event.SelectionEvent;
import com.valsaro.minebex.forum.post.model.Comment;
import com.valsaro.minebex.forum.post.model.ForumCommentResult;
import com.valsaro.minebex.forum.post.model.ForumCommonUser;
import com.valsaro.minebex.forum.post.model.ForumPostDetailData;
import com.valsaro.minebex.forum.promotion.adapter.ChildCommentAdapter;
import com.valsaro.minebex.forum.promotion.model.ForumPromotionChildComment;
import com.valsaro.minebex.forum.promotion.model.ForumPromotionChildCommentListData;
import com.valsaro.minebex.forum.promotion.request.ChildCommentListRequest;
import com.valsaro.minebex.forum.sendpost.event.PicCountEvent;
import com.valsaro.minebex.forum.sendpost.fragment.SendPostDialogFragment;
import com.valsaro.minebex.forum.utils.ForumNavigator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@AnalysePage(pageName = "活动帖回复列表页")
@Router(bundleName = "Forum", value = {"bb/forum/picture_text_reply"})
public class ForumChildCommentListActivity extends SwipeBackActivity implements CommentActionHelper.DeleteListener, ChildCommentAdapter.ChildCommentListener {

    // Id of the comment whose replies are listed; it is also the parent used when no reply target
    // is chosen, and it keys every list request.
    private int commentId;
    private int postId;
    private CommentActionHelper commentOperator;
    // Reply count from the caller; together with commentCountText it drives the title, and the
    // text is shown in place of the number when it is non-empty.
    private int commentCount;
    private CharSequence commentCountText;

    protected PullToRefreshRecyclerView pullToRefreshList;
    protected RecyclerView recyclerView;
    protected EmptyView emptyView;
    private ChildCommentAdapter adapter;
    private EditText replyInput;
    private Button sendButton;

    private ChildCommentListRequest childListRequest;
    private List<ForumPostDetailData.Permission> permissions;
    // Read by the adapter's hasMore(); it is set false when a page comes back empty, which stops
    // further load-more calls until a refresh succeeds with data.
    private boolean canLoadMore = true;
    // Next page to fetch: a refresh resets it to 1 and raises it to 2 on success, and each
    // non-empty load-more page raises it by one.
    private int pageIndex = 1;
    // Null means the reply goes to the top comment; it is set by tapping reply on an item or by
    // the menu's reply entry.
    Comment replyTarget;//判断是回复哪个人的 Comment

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Bundle bundle = getIntent().getExtras();
        // Defaults: comment_id 0 and post_id -1 when the extras lack them; the two counts come
        // straight from the intent extras.
        commentId = HBRouter.getInt(bundle, "comment_id", 0);
        postId = HBRouter.getInt(bundle, "post_id", -1);
        commentCount = getIntent().getIntExtra("comment_count_int", 0);
        commentCountText = getIntent().getStringExtra("comment_count_str");

        super.onCreate(savedInstanceState);

        // Registered before the first request so reply, selection and delete events posted while
        // this screen lives reach the subscribers below; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        commentOperator = new CommentActionHelper(mContext);

        setContentView(R.layout.forum_activity_promotion_child_comment);

        initViews();
        // Starts the first page-one load and shows the loading state until the callback replaces
        // it with the list or an empty message.
        refreshList();
        emptyView.showLoading();
    }


    private void initViews() {
        pullToRefreshList = (PullToRefreshRecyclerView) findViewById(R.id.auto_load);
        pullToRefreshList.setKeyboardIngore(true);
        emptyView = (EmptyView) findViewById(R.id.ev_empty);
        recyclerView = pullToRefreshList.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter starts empty and is given commentId; refreshList and loadMore fill it.
        adapter = new ChildCommentAdapter(this, new ArrayList<ForumPromotionChildComment>(), commentId);
        recyclerView.setAdapter(adapter);
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                refreshList();
            }
        });
        adapter.setLoadMoreListener(new LoadMoreRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public boolean hasMore() {
                return canLoadMore;
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        updateTitle();

        replyInput = (EditText) findViewById(R.id.et_comment);
        replyInput.setHint("添加回复");
        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 0 when no reply target is chosen, which sendComment turns into commentId
                // so the reply attaches to the top comment.
                sendComment(replyTarget == null ? 0:replyTarget.mCommentId, replyInput.getText().toString());
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /*
    当parentId为0时回复楼主
     */
    public void sendComment(int parentId, String content) {
        analyse("帖子评论详情页_回复工具栏_发布");
        // Stops here when checkLogin reports the user is not logged in.
        if (!ForumNavigator.checkLogin(this))
            return;
        // Whitespace-only text such as "   " trims to empty and is rejected with a toast, so no
        // send dialog opens.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
            ToastUtils.showShortToast("还没有输入内容哦");
            return;
        }
        // The dialog performs the send; its outcome arrives later as a ForumCommentResult on the
        // EventBus, not through a return value here.
        SendPostDialogFragment sendPostDialogFragment = SendPostDialogFragment.newCommentInstance(parentId == 0 ? commentId : parentId, postId, content, null);
        sendPostDialogFragment.show(getSupportFragmentManager(), "SendPostDialogFragment");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ForumCommentResult result) {
        if (result.mComment != null) {
            ForumPromotionChildComment forumPromotionChildComment = new ForumPromotionChildComment();

            ForumCommonUser user = new ForumCommonUser();
            user.mUid = String.valueOf(result.mUserModel.mUId);
            user.mAvatar = AccountManager.getInstance().getUserInfo().mAvatar;
            user.mNickName = result.mComment.mNick;
            user.mIsMuted = 0; //0表示没有被禁言
            forumPromotionChildComment.mUser = user;

            forumPromotionChildComment.mCommentId = String.valueOf(result.mCommentId);
            forumPromotionChildComment.mCreateAt = result.mComment.mCreateAt;
            forumPromotionChildComment.mContent = result.mComment.mOriContent;
            forumPromotionChildComment.mParentCommentId = result.mComment.mParentId;
            forumPromotionChildComment.mParentNick = result.mComment.mParentNick;

            adapter.addComment(forumPromotionChildComment);

            recyclerView.scrollToPosition(adapter.getDataCount() - 1);
            emptyView.setVisibility(View.GONE);
            replyInput.getText().clear();
        }
        EventBus.getDefault().post(new SelectionEvent(true, 0, commentId));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;
        }

        if (!ret) {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onReplyClick(ForumPromotionChildComment childComment) {
        Comment comment = ForumPromotionChildComment.transferToCommentModel(childComment);
        replyInput.setHint("回复 " + comment.mNick + ":");
        replyTarget = comment;
        KeyboardUtils.showKeyboard(replyInput);
    }

    @Override
    public void onCommentLongClick(ForumPromotionChildComment childComment) {
        //先转换成comment
        Comment comment = ForumPromotionChildComment.transferToCommentModel(childComment);
        showCommentMenu(comment);
    }

    // Turns the permissions stored by the last successful refresh into menu items, keeping only
    // those whose isValuable() is true. Before any refresh succeeds, permissions is null and the
    // list comes back empty, so showCommentMenu opens no dialog.
    public List<CommentMenuDialog.MenuItem> buildPermissionItems() {
        List<CommentMenuDialog.MenuItem> items = new ArrayList<>();
        if (permissions != null) {
            for (ForumPostDetailData.Permission permission : permissions) {
                if (permission.isValuable()) {
                    CommentMenuDialog.MenuItem item = new CommentMenuDialog.MenuItem();
                    item.text = permission.mText;
                    item.key = permission.mId;
                    items.add(item);
                }
            }
        }
        return items;
    }

    //显示回复、禁言等的dialog
    public void showCommentMenu(final Comment comment) {
        List<CommentMenuDialog.MenuItem> menuItems = buildPermissionItems();
        if (comment.mUser != null) {
            String uid = String.valueOf(comment.mUser.mUid);

            // The mute state cached in commentOperator by uid takes priority over the flag carried
            // on the comment, so a mute made on this screen is reflected before the list reloads.
            boolean isMuted = comment.mUser.isMute();
            if (commentOperator.muteStates.containsKey(uid)) {
                isMuted = commentOperator.muteStates.get(uid);
            }
            // Left unfiltered when the comment has no user.
            menuItems = commentOperator.filterMuteOptions(menuItems, isMuted);
        }

        // With no usable item left, the dialog is not shown at all.
        if (!menuItems.isEmpty()) {
            CommentMenuDialog dialog = new CommentMenuDialog(this, menuItems,
                    new CommentMenuDialog.ItemSelectListener() {
                        @Override
                        public void onItemSelected(CommentMenuDialog.MenuItem item) {
                            switch (item.key) {
                                case "can_delete":
                                    // Request code 10 here and 8 for muting below match the cases
                                    // handled in onActivityResult.
                                    commentOperator.showReportDialog(comment, 10);
                                    break;
                                case "can_report":
                                    commentOperator.reportComment(comment);
                                    break;
                                case "can_mute":
                                    commentOperator.showMuteDialog(comment, 8);
                                    break;
                                case "can_unmute":
                                    commentOperator.unmuteComment(comment);
                                    break;
                                case "can_copy":
                                    commentOperator.copyComment(comment);
                                    break;
                                case "can_reply":
                                    // The hint and target update is queued on the current thread's
                                    // looper, so it runs after this selection callback has
                                    // returned.
                                    Handler handler = new Handler();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            replyInput.setHint("回复 " + comment.mNick + ":");
                                            replyTarget = comment;
                                        }
                                    });
                                    break;
                            }
                        }
                    }
            );

            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded only when RESULT_OK; cancelled screens change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 8:
                    commentOperator.onMuteResult(data);
                    break;
                case 10:
                    commentOperator.onReportResult(data);
                    break;
            }
        }
    }

    @Override
    public void onCommentDeleted(int deletedId) {
        // The PicCountEvent is also received by this activity, which lowers the title count; the
        // list is then reloaded from page one so the deleted reply disappears.
        EventBus.getDefault().post(new PicCountEvent(deletedId));
        refreshList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SelectionEvent event) {
        increaseCommentCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PicCountEvent event) {
        decreaseCommentCount();
    }

    private void updateTitle() {
        // Examples: count 0 gives "回复"; count 5 with empty text gives "回复(5)"; count 120 with text
        // "99+" gives "回复(99+)".
        setCenterTitle("回复" + (commentCount > 0 ? TextUtils.isEmpty(commentCountText) ?
                "(" + String.valueOf(commentCount) + ")" :
                "(" + commentCountText + ")" :
                ""));
    }

    public void increaseCommentCount() {
        // The number is changed only when the text is a plain number or the count is 0. For
        // example, text "5" with count 5 becomes 6 and "6", while text "99+" stays as it is.
        if ((!TextUtils.isEmpty(commentCountText) && TextUtils.isDigitsOnly(commentCountText)) || commentCount == 0) {
            commentCount++;
            commentCountText = String.valueOf(commentCount);
        }

        updateTitle();
    }

    public void decreaseCommentCount() {
        // Same rule as increaseCommentCount, stepping the count down by one and rewriting the text
        // from the new number.
        if ((!TextUtils.isEmpty(commentCountText) && TextUtils.isDigitsOnly(commentCountText)) || commentCount == 0) {
            commentCount--;
            commentCountText = String.valueOf(commentCount);
        }

        updateTitle();
    }

    private void refreshList() {
        // Runs only when no list request exists or the previous one has finished; otherwise it
        // just ends the pull gesture so the refresh spinner stops.
        if (childListRequest == null || childListRequest.isFinished()) {
            pageIndex = 1;
            childListRequest = new ChildCommentListRequest(commentId);
            childListRequest.setPage(pageIndex);
            childListRequest.setCallback(new ResultCallback<ForumPromotionChildCommentListData>() {

                @Override
                public void onSuccess(ForumPromotionChildCommentListData result) {
                    if (result.mSuccess) {
                        permissions = result.mPermissions;
                        // After page one succeeds this makes pageIndex 2, so the next loadMore
                        // asks for the second page.
                        pageIndex++;

                        if (result.getList() == null || result.getList().isEmpty()) {
                            emptyView.showEmptyWithStrings(R.drawable.img_common, "回复一下， 给她点鼓励吧", "", "", null);
                            canLoadMore = false;
                            // An empty first page clears both the adapter's comment data and its
                            // items and turns off load-more.
                            adapter.clearComments();
                            adapter.clearItems();
                        } else {
                            canLoadMore = true;
                            emptyView.setVisibility(View.GONE);
                            // A non-empty first page replaces every item with the server list and
                            // re-enables load-more.
                            adapter.getItems().clear();
                            adapter.clearComments();
                            adapter.getItems().addAll(result.getList());
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        // A server-side failure shows its message and the load-empty text but
                        // leaves the current items and canLoadMore unchanged.
                        ToastUtils.showShortToast(result.mMessage);
                        emptyView.showEmptyText(R.string.load_empty, 0);
                    }
                }

                @Override
                public void onError(Exception e) {
                    emptyView.showEmptyText(R.string.load_empty, 0);
                }

                @Override
                public void onFinish() {
                    // Called on success and on error alike, so the pull indicator always closes.
                    pullToRefreshList.onRefreshComplete();
                }
            });
            addRequestToQueue(childListRequest);
        } else {
            pullToRefreshList.onRefreshComplete();
        }
    }

    // Requests page pageIndex only when no other list request is running; a call made during a
    // refresh or another load is dropped.
    private void loadMore() {
        if (childListRequest == null || childListRequest.isFinished()) {
            childListRequest = new ChildCommentListRequest(commentId);
            childListRequest.setPage(pageIndex);
            childListRequest.setCallback(new ResultCallback<ForumPromotionChildCommentListData>() {
                @Override
                public void onSuccess(ForumPromotionChildCommentListData result) {
                    // Ends the adapter's loading footer before the success flag is checked, so a
                    // server-side failure also leaves the loading state.
                    adapter.onLoadSuccess();
                    if (result.mSuccess) {
                        if (result.getList() == null || result.getList().isEmpty()) {
                            // An empty page turns off load-more and keeps pageIndex, so the same
                            // page would be asked for again only after a refresh turns load-more
                            // back on.
                            canLoadMore = false;
                        } else {
                            pageIndex += 1;
                            canLoadMore = true;
                            adapter.clearComments();
                            // A non-empty page is appended after the existing items rather than
                            // replacing them.
                            adapter.addItems(result.getList());
                        }
                    } else {
                        ToastUtils.showShortToast(result.mMessage);
                    }
                }

                @Override
                public void onError(Exception e) {
                    // A network error marks the footer as failed and leaves pageIndex unchanged,
                    // so a retry fetches the same page.
                    adapter.onLoadFailed();
                }

                @Override
                public void onFinish() {

                }
            });
            addRequestToQueue(childListRequest);
        }
    }
}
