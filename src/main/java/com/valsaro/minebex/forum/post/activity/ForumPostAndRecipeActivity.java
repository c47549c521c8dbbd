/*
 * Shows one forum post or recipe: it loads the detail, renders its HTML in an embedded web
 * fragment, and pages its comments into a RecyclerView whose first row is a header. The screen
 * appears only once the detail, the first comment page and the web page's first load have all
 * reported in, which the loadCount counter and the detailLoaded flag track together. Replies are
 * built as local placeholder comments and merged into the list when the send result arrives on the
 * EventBus. Moderation actions come from a permission list. Those that need a reason open a picker
 * screen and finish in onActivityResult, and each one flips the permission entry it affects. Back
 * presses can be diverted into one follow prompt before the screen closes.
 */
package com.valsaro.minebex.forum.post.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.minebex.common.analyse.AnalyseAgent;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.account.model.UserInfo;
import com.obterel.yuerbao.analy.ExposureTracker;
import com.obterel.yuerbao.dialog.YBDialog;
import com.obterel.yuerbao.dialog.YBDialogAction;
import com.obterel.yuerbao.dialog.menudrop.DropMenu;
import com.obterel.yuerbao.dialog.menudrop.DropMenuItem;
import com.obterel.yuerbao.follow.FollowButton;
import com.obterel.yuerbao.follow.FollowEvent;
import com.obterel.yuerbao.follow.FollowRequest;
import com.obterel.yuerbao.follow.FollowResult;
import com.obterel.yuerbao.hybrid.WebViewFragment;
import com.obterel.yuerbao.share.ShareHelper;
import com.obterel.yuerbao.utils.ShareActionApi;
import com.obterel.yuerbao.utils.ViewHelper;
import com.obterel.yuerbao.widget.FixedScrollerLinearLayoutManager;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.analyse.PageInfo;
import com.valsaro.android.analyse.PageInfoRegistry;
import com.valsaro.android.analyse.PageListenerRegistry;
import com.valsaro.android.analyse.annotations.AnalyseField;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.StatusBarUtil;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.share.ShareParams;
import com.valsaro.android.share.event.ShareCancelEvent;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.GsonUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.follow.model.Follower;
import com.valsaro.minebex.forum.post.CommentMenuDialog;
import com.valsaro.minebex.forum.post.adapter.PostDetailAdapter;
import com.valsaro.minebex.forum.post.event.ForumEvent;
import com.valsaro.minebex.forum.post.event.SelectionEvent;
import com.valsaro.minebex.forum.post.fragment.FollowInterestedDialogFragment;
import com.valsaro.minebex.forum.post.model.Comment;
import com.valsaro.minebex.forum.post.model.ForumCommentListData;
import com.valsaro.minebex.forum.post.model.ForumCommentResult;
import com.valsaro.minebex.forum.post.model.ForumPostDetailData;
import com.valsaro.minebex.forum.post.model.ForumPostUserInfo;
import com.valsaro.minebex.forum.post.model.LotteryResult;
import com.valsaro.minebex.forum.post.model.Pins;
import com.valsaro.minebex.forum.post.model.TextInfo;
import com.valsaro.minebex.forum.post.request.CommentDeleteRequest;
import com.valsaro.minebex.forum.post.request.CommentListRequest;
import com.valsaro.minebex.forum.post.request.FavoriteRequest;
import com.valsaro.minebex.forum.post.request.LotteryGetRequest;
import com.valsaro.minebex.forum.post.request.PostDeleteRequest;
import com.valsaro.minebex.forum.post.request.PostDetailRequest;
import com.valsaro.minebex.forum.post.request.PostDigestMarkRequest;
import com.valsaro.minebex.forum.post.request.PostFeedDownRequest;
import com.valsaro.minebex.forum.post.request.PostFeedHideRequest;
import com.valsaro.minebex.forum.post.request.PostStickRequest;
import com.valsaro.minebex.forum.post.request.UserMuteRequest;
import com.valsaro.minebex.forum.post.widget.ForumCommentView;
import com.valsaro.minebex.forum.promotion.ForumPromotionPopupManager;
import com.valsaro.minebex.forum.sendpost.activity.EditPostWebActivity;
import com.valsaro.minebex.forum.sendpost.activity.ForumAskQuestionActivity;
import com.valsaro.minebex.forum.sendpost.activity.ForumEditPostActivity;
import com.valsaro.minebex.forum.sendpost.activity.ForumPromotionEditActivity;
import com.valsaro.minebex.forum.sendpost.activity.ForumRecipeEditPostActivity;
import com.valsaro.minebex.forum.sendpost.fragment.SendPostDialogFragment;
import com.valsaro.minebex.forum.sendpost.model.SendPostBean;
import com.valsaro.minebex.forum.utils.ForumBackHelper;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.forum.utils.ForumPreferences;
import com.valsaro.minebex.forum.utils.ForumViewHelper;
import com.valsaro.minebex.forum.utils.ForumViewHelper.TagItem;
import com.valsaro.minebex.imageloader.ImageLoadListener;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.valsaro.android.utils.VersionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Both route paths open this screen; postType is taken from the router_target extra, so the route
 * used decides between post (1) and recipe (4).
 */
@Router(bundleName = "Forum", value = {"bb/forum/post_detail",
        "bb/forum/recipe_detail"})
@AnalysePage(pageName = "帖子详情页", autoTrack = true)
public class ForumPostAndRecipeActivity extends SwipeBackActivity implements View.OnClickListener,
        WebViewFragment.FirstPageListener, FollowInterestedDialogFragment.OnFollowActionListener {
    // Entry point code from the "from" extra, default 1; editPost treats 2 as a promotion entry,
    // and onBackPressed consults ForumBackHelper only for 2, 3, 4 and 5.
    private int fromSource = 1;
    // 1 means a regular or question post, 4 a recipe; -1 means it is still unknown, which onCreate
    // rejects by finishing the screen.
    private int postType = -1;
    // Set when the web fragment reports its first page; one of the conditions tryShowComments
    // waits for.
    private boolean detailLoaded = false;
    // When true, the comment list is filtered to the post owner's comments; flipped only by
    // toggleFilter, and it also inverts the owner badge colours.
    private boolean onlyOwnerFilter = false;
    // Set by a pull-to-refresh; tryShowComments then skips its automatic scroll to the last
    // answer.
    private boolean pullRefreshing = false;
    // Parsed from the post_id string extra; zero makes onCreate finish before anything loads.
    @AnalyseField(name = "post_id")
    private int postId;
    private String routerTarget;
    private boolean isQuestion;
    // User ids, stored as strings, muted or unmuted during this visit; the comment menu checks
    // them alongside the server's mute flag, because the loaded comments are not reloaded after a
    // mute.
    private ArrayList<String> mutedUserIds = new ArrayList<>(0);

    private PostDetailAdapter adapter;
    private PostDetailRequest postDetailRequest;
    private ForumPostDetailData postDetail;
    private CommentListRequest commentListRequest;
    private ForumCommentListData commentListData;
    private UserInfo currentUser;
    private Runnable activityRunnable;

    // Each request field doubles as an in-flight guard: a new request of that kind is created only
    // while ViewHelper.isRequestActive reports the previous one as finished.
    private PostFeedDownRequest bottomRequest;
    private PostFeedHideRequest hideRequest;
    private PostStickRequest stickRequest;
    PostDigestMarkRequest digestRequest;
    private UserMuteRequest reasonRequest;
    FavoriteRequest favoriteRequest;

    // Becomes false as soon as a comment page returns an empty list, which stops the adapter's
    // load-more callback.
    private boolean hasMoreComments;
    // Counts completed loads since the last loadPostDetail: one for the detail and one for comment
    // page 1, so tryShowComments needs a value of at least 2.
    private int loadCount;
    // Page of the most recent comment request; callbacks read it to tell a first-page load from a
    // load-more.
    private int commentPage;

    private PullToRefreshRecyclerView refreshView;
    private RecyclerView recyclerView;
    private EmptyView emptyView;
    private ForumCommentView commentView;

    private View headerView;
    private ImageView avatarView;
    private ImageView authView;

    private TextView nickView;
    private TextView lifeCycleView;
    private TextView updateAtView;
    private TextView subjectView;
    private TextView titleView;

    private LinearLayout iconLayout;
    private FollowButton followButton;
    private ImageView favIcon;
    private View actionBarContainer;
    private WebViewFragment webViewFragment;
    // Comment the next send replies to (null for a top-level comment), the optimistic comment
    // awaiting its ForumCommentResult, and the comment the long-press menu was opened for.
    private Comment replyToComment;
    private Comment pendingComment;
    private Comment targetComment;
    // Each exit prompt is offered at most once per visit; later back presses fall through to
    // finishing.
    private boolean followersShown;
    private boolean followDialogShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_post_recipe_detail);

        Intent intent = getIntent();
        // The router_target extra takes precedence over post_or_recipe; for example, a
        // recipe_detail route yields 4 even if post_or_recipe says 1.
        fromSource = intent.getIntExtra("from", 1);
        postType = intent.getIntExtra("post_or_recipe", -1);
        String routerName = intent.getStringExtra("router_target");
        if (TextUtils.equals(routerName, "bb/forum/post_detail")) {
            postType = 1;
        } else if (TextUtils.equals(routerName, "bb/forum/recipe_detail")) {
            postType = 4;
        }
        // An id of 0, or a type still at -1, ends the screen with a toast; the return also skips
        // initViews and EventBus registration.
        postId = AndroidUtils.parseInt(intent.getStringExtra("post_id"));
        if (postId == 0 || postType == -1) {
            ToastUtils.showToastById(R.string.post_not_exist);
            finish();
            return;
        }

        // Any type other than 1 is handled as a recipe here, including the post_or_recipe value
        // when no route override applied.
        if (postType == 1) {
            routerTarget = "bb/forum/post_detail";
        } else {
            routerTarget = "bb/forum/recipe_detail";
            setCenterTitle("食谱详情");
        }
        currentUser = AccountManager.getInstance().getUserInfo();
        initViews();
        // The loading state is shown before the requests start and stays up until tryShowComments
        // hides the empty view.
        emptyView.showLoading();
        loadPostDetail();

        // Registers for ForumCommentResult, SelectionEvent and ShareCancelEvent; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        actionBarContainer = findViewById(R.id.rl_action_bar_contanier);
        favIcon = (ImageView) findViewById(R.id.iv_action_fav);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        findViewById(R.id.iv_action_back).setOnClickListener(this);
        favIcon.setOnClickListener(this);
        findViewById(R.id.iv_action_more).setOnClickListener(this);

        refreshView = (PullToRefreshRecyclerView) findViewById(R.id.ptr_refresh);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        commentView = (ForumCommentView) findViewById(R.id.comment_view);

        recyclerView = refreshView.getRefreshableView();
        recyclerView.setLayoutManager(new FixedScrollerLinearLayoutManager(this));
        recyclerView.setFocusable(false);

        adapter = new PostDetailAdapter(this);
        // The header view is inflated against the RecyclerView with attachToRoot false, so it gets
        // RecyclerView layout params without being added directly; the adapter then holds it as
        // position 0.
        adapter.setNotifyEnabled(false);
        adapter.setPostId(postId);
        recyclerView.setAdapter(adapter);

        headerView = LayoutInflater.from(this).inflate(R.layout.forum_layout_post_detail_header, recyclerView, false);
        headerView.setVisibility(View.VISIBLE);
        adapter.setHeaderView(headerView);

        // Only posts inflate the author and title stub; recipes instead get the translucent
        // toolbar that fades in on scroll.
        if (postType == 1) {
            ViewStub vsUserAndTitle = (ViewStub) headerView.findViewById(R.id.viewstub_user_and_title);
            vsUserAndTitle.inflate();
        } else {
            titleView.setText("食谱详情");
            // The content is pulled up under the status bar and the action bar is pushed down by
            // the status bar height, so the header image sits behind both until the user scrolls.
            if (VersionUtils.isTranslucentStatusSupported()) {
                ((ViewGroup.MarginLayoutParams) findViewById(R.id.ll_content_container).getLayoutParams()).topMargin = 0;
                ((ViewGroup.MarginLayoutParams) actionBarContainer.getLayoutParams()).topMargin = ScreenUtils.getStatusBarHeight();
                StatusBarUtil.setStatusBarColorWithMode(this, 0, false);
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    // Scroll distance in pixels over which the toolbar goes from transparent to
                    // opaque white.
                    int threshold = AndroidUtils.dp2px(100f);

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Opacity grows with scroll. With a 300px threshold and the header
                        // scrolled up by 150px, alpha = 0.5 and alphaValue = 127. At 450px the
                        // value is clamped to 1 and alphaValue is 255.
                        float alpha = Math.abs(currentOffset() * 1f / threshold);
                        alpha = alpha > 1f ? 1 : alpha;
                        int alphaValue = (int) (alpha * 255);
                        int backgroundColor = Color.argb(alphaValue, 255, 255, 255);
                        actionBarContainer.setBackgroundColor(backgroundColor);

                        int statusBarColor = VersionUtils.isLightStatusBarSupported() ? Color.argb(alphaValue, 242, 242, 242) : Color.argb(alphaValue, 117, 117, 117);
                        titleView.setAlpha(alpha);
                        // Below 70% opacity the action bar is marked selected, which can switch it
                        // to its over-image icons. Above 30% the status bar switches mode to suit
                        // the lighter background.
                        actionBarContainer.setSelected(alpha < 0.7);
                        StatusBarUtil.setStatusBarColorWithMode(ForumPostAndRecipeActivity.this, statusBarColor, alpha > 0.3);
                    }

                    private int currentOffset() {
                        LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                        int firstItemPos = linearLayoutManager.findFirstVisibleItemPosition();
                        // Once the header (position 0) is off screen, or its view cannot be found,
                        // the offset is reported as Integer.MAX_VALUE, so the toolbar becomes
                        // fully opaque.
                        if (firstItemPos > 0) {
                            return Integer.MAX_VALUE;
                        }
                        View firstView = linearLayoutManager.findViewByPosition(firstItemPos);
                        return firstView == null ? Integer.MAX_VALUE : -firstView.getTop();
                    }
                });
            }
        }
        // A tap on a comment row opens the reply input addressed to that floor and author; every
        // other clickable part of a row only records an analytics event.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (view.getId() == R.id.ll_comment) {
                    // Items are checked to be Comment instances because the list also holds
                    // section headers such as TextInfo.
                    if (!CollectionUtils.isEmpty(adapter.getItems()) && adapter.getItemAt(position) instanceof Comment) {
                        Comment comment = (Comment) adapter.getItemAt(position);
                        showReplyInput("回复 " + comment.mFloorInfo + " " + comment.mNick + ":", comment);
                        Map<String, Object> map = new HashMap<>();
                        map.put("pinglun_id", comment.mCommentId);
                        analyse("评论回复_点击", map);
                    }
                } else {
                    analyse("用户头像_楼主标识按钮点击");
                }
            }
        });
        // Returning true consumes the long press even for rows that are not comments, so no click
        // follows it.
        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                if (!CollectionUtils.isEmpty(adapter.getItems()) && adapter.getItemAt(position) instanceof Comment) {
                    Comment comment = (Comment) adapter.getItemAt(position);
                    showCommentMenu(comment);
                }
                return true;
            }
        });
        adapter.setCommentActionListener(new PostDetailAdapter.CommentActionListener() {
            @Override
            public void onCommentUpdated(int position, Comment comment) {
                adapter.trackEvent(position, "帖子详情页_楼中楼_评论内容");
                showReplyInput("回复 " + comment.mNick + ":", comment);
            }

            @Override
            public void onCommentSelected(Comment comment) {
                showCommentMenu(comment);
            }
        });
        // Load-more asks for the page after commentPage; loadComments ignores the call while
        // another comment request is active.
        adapter.setLoadMoreListener(new LoadMoreRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public boolean hasMore() {
                return hasMoreComments;
            }

            @Override
            public void onLoadMore() {
                loadComments(commentPage + 1);
            }
        });
        adapter.setOwnerClickListener(() -> toggleFilter());
        // Any touch on the list collapses the comment input; returning false lets the RecyclerView
        // still scroll and deliver clicks.
        recyclerView.setOnTouchListener((view, event) -> {
            commentView.collapseInput();
            return false;
        });
        // Pull-to-refresh reloads both the detail and comment page 1 through the same path as the
        // first load.
        refreshView.setOnRefreshListener(refreshView -> {
            pullRefreshing = true;
            loadPostDetail();
        });
        webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webview_fragment);
        commentView.setPageType(postType);
        commentView.attachKeyboardListener(this);
        commentView.setRouter(routerTarget);
        commentView.setCallBack(new ForumCommentView.CommentActionListener() {
            @Override
            public void onSend(String mContent, List<String> list) {
                // Login is checked first; the cached user is reloaded when any field the
                // placeholder needs is missing, such as a nick, avatar or a uid of 0.
                if (!ForumNavigator.checkLogin(ForumPostAndRecipeActivity.this)) {
                    return;
                }
                if (currentUser == null || TextUtils.isEmpty(currentUser.mNick) || TextUtils.isEmpty(currentUser.mAvatar)
                        || currentUser.mUId == 0) {
                    currentUser = AccountManager.getInstance().getUserInfo();
                }
                analyse("帖子详情页_回复工具栏_发布");

                // parentId 0 marks a top-level comment, and the event handler later uses it to
                // choose between appending to the list and nesting under a parent.
                int parentId = replyToComment == null ? 0 : replyToComment.mCommentId;
                pendingComment = new Comment();
                if (replyToComment == null) {
                    pendingComment.mContent = mContent;
                } else {
                    // For a reply, the displayed content gets the sender and parent nicks as a
                    // prefix, while mOriContent keeps the typed text alone for copyComment.
                    if (!TextUtils.isEmpty(replyToComment.mNick)) {
                        pendingComment.mContent = currentUser.mNick + " : 回复" + replyToComment.mNick + " : " + mContent;
                        pendingComment.mParentNick = replyToComment.mNick;
                    }
                    pendingComment.mOriContent = mContent;
                }
                pendingComment.mParentId = parentId;
                pendingComment.mNick = currentUser.mNick;
                pendingComment.mUid = currentUser.mUId;
                pendingComment.mAvatar = currentUser.mAvatar;
                pendingComment.mFloorInfo = "最新回复";
                pendingComment.mCreateAt = "刚刚";
                // The actual upload is done by SendPostDialogFragment; the placeholder above is
                // only added to the list when the matching ForumCommentResult event arrives.
                SendPostDialogFragment.newCommentInstance(parentId, postId, mContent, list)
                        .show(getSupportFragmentManager(), "SendPostDialogFragment");
                // Cleared right away, so the next send is top-level unless a reply target is
                // picked again.
                replyToComment = null;
            }

            @Override
            public void onShare() {
                showShareDialog(ForumPostAndRecipeActivity.this, null);
                if (postType == 4) {
                    analyse("分享食谱_点击");
                } else {
                    analyse("底部悬浮分享按钮_点击");
                }
            }

            @Override
            public void onCommentClick() {
                if (adapter.getDataCount() > 0) {
                    if (postType == 4) {
                        analyse("食谱评论_点击");
                    } else {
                        analyse("底部悬浮评论按钮_点击");
                    }
                    // The first comment's position from the adapter does not count the header row,
                    // so one is added when a header is present.
                    recyclerView.scrollToPosition(adapter.findFirstCommentPosition() +
                            (adapter.hasHeader() ? 1 : 0));
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ForumCommentResult result) {
        // The server result lacks the post-owner and group roles of the commenter's view, so they
        // are copied from the loaded detail before the placeholder reads them; postDetail must
        // already be loaded here.
        if (result.mUserModel != null) {
            result.mUserModel.mIsPostOwner = postDetail.mIsPostOwner;
            result.mUserModel.mIsGroupOwner = postDetail.mIsGroupOwner;
            result.mUserModel.mIsGroupViceOwner = postDetail.mIsGroupViceOwner;
        }
        // The comment count is increased in the loaded detail, and the new count is shown in the
        // bottom bar.
        commentView.setCountAndHint(++postDetail.mPost.mCommentCountInt, !isQuestion);

        // On question posts, the first answer on this device shows an explanatory dialog once and
        // stores a preference flag; later answers only show the server's toast text.
        if (isQuestion) {
            if (ForumPreferences.migrateBoolean(this, "forum_question_post_comment_before", false)) {
                if (!TextUtils.isEmpty(result.mAnswerToastTxt)) {
                    ToastUtils.showShortToast(result.mAnswerToastTxt);
                }
            } else {
                if (!TextUtils.isEmpty(result.mAnswerDialogJumpUrl)) {
                    ForumPreferences.putBoolean(this, "forum_question_post_comment_before", true);
                    new YBDialog.Builder(mContext)
                            .setCenterText()
                            .setIconRes(R.drawable.shequ_img_tanchuang_ganxie)
                            .setMessage("优质的答案会被楼主采纳，多次被采纳不仅会上热心妈妈榜，还会得到额外的奖励哦！")
                            .setPositiveText("查看回答秘籍").setPositiveListener(new YBDialog.ActionListener() {
                        @Override
                        public void onAction(YBDialog dialog, YBDialogAction action) {
                            analyse("回答秘籍-查看回答秘籍");
                            ForumNavigator.openHybridUrl(ForumPostAndRecipeActivity.this, result.mAnswerDialogJumpUrl);
                        }
                    }).show();
                    analyse("回答秘籍-弹框显示");
                }
            }
        }

        // Fills in the placeholder with the server-assigned id, the author's roles and the
        // uploaded images, then places it in the list.
        if (pendingComment != null) {
            pendingComment.mCommentId = result.mCommentId;
            int parentId = pendingComment.mParentId;
            if (result.mUserModel != null) {
                pendingComment.mLifeCycle = result.mUserModel.mBabyLifeCycle;
                pendingComment.isTalent = result.mUserModel.isTalent;
                pendingComment.mIsGroupOwner = result.mUserModel.mIsGroupOwner;
                pendingComment.mIsGroupViceOwner = result.mUserModel.mIsGroupViceOwner;
                pendingComment.mIsPostOwner = result.mUserModel.mIsPostOwner;
                pendingComment.mImgs = result.mComment.mImgs;
                pendingComment.setMuteStatus(false);
            }
            // A top-level comment is appended and the list scrolls to the end; replies are nested
            // under their parent instead.
            if (parentId == 0) {
                adapter.addComment(pendingComment);
                recyclerView.smoothScrollToPosition(adapter.getItemCount());
            } else {
                // pos tracks the adapter position of each item: it starts at 1 when the header
                // occupies position 0 and advances for every item, including section headers, so
                // notifyItemChanged hits the right row.
                int pos = adapter.hasHeader() ? 1 : 0;
                for (Object item : adapter.getItems()) {
                    if (item instanceof Comment) {
                        Comment comment = (Comment) item;
                        if (comment.mCommentId == parentId) {
                            if (comment.mChildren == null) {
                                comment.mChildren = new ArrayList<>();
                                comment.mChildren.add(pendingComment);
                            } else {
                                comment.mChildren.add(pendingComment);
                            }
                            comment.changeChildCount(1);
                            adapter.notifyItemChanged(pos);
                            // On regular posts the scan stops at the first direct parent match; on
                            // question posts it continues through the remaining items.
                            if (!isQuestion) {
                                break;
                            }
                        } else if (comment.mChildren != null) {
                            boolean found = false;
                            for (Comment child : comment.mChildren) {
                                if (child.mCommentId == parentId) {
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                comment.mChildren.add(pendingComment);
                                comment.changeChildCount(1);
                                adapter.notifyItemChanged(pos);
                            }
                        }
                    }
                    pos++;
                }
            }
            // Cleared so a later result event without a local send does not insert the same
            // comment again.
            pendingComment = null;
        }
    }

    private void loadPostDetail() {
        // Reset before reloading so tryShowComments waits again for both the detail and the first
        // comment page.
        loadCount = 0;
        hasMoreComments = true;
        // A later comment page still in flight is dropped so page 1 can be requested now.
        if (commentPage != 1 && ViewHelper.isRequestActive(commentListRequest)) {
            commentListRequest = null;
            adapter.onLoadSuccess();
        }
        loadComments(1);

        // If a detail request is already running, only the comment reload is started and the
        // running request's callback delivers the detail.
        if (!ViewHelper.isRequestActive(postDetailRequest)) {
            postDetailRequest = new PostDetailRequest(postId);
            ResultCallback<ForumPostDetailData> callback = new ResultCallback<ForumPostDetailData>() {
                @Override
                public void onSuccess(final ForumPostDetailData result) {
                    if (isActivityInvalid()) {
                        return;
                    }
                    onPostDetailLoaded(result);
                }

                @Override
                public void onError(Exception e) {
                    showRetry();
                }

                @Override
                public void onFinish() {
                }
            };
            postDetailRequest.setCallback(callback);
            addRequestToQueue(postDetailRequest);
        }
    }

    private boolean isActivityInvalid() {
        return AndroidUtils.isActivityDestroyed(this);
    }

    private void loadComments(int page) {
        // At most one comment request runs at a time; page changes and filter toggles made
        // meanwhile are dropped, and commentPage keeps the page actually requested.
        if (!ViewHelper.isRequestActive(commentListRequest)) {
            commentPage = page;
            commentListRequest = new CommentListRequest(postId, page);
            // The request object is captured so its callbacks can ignore results once
            // commentListRequest has been replaced or cleared, for example after loadPostDetail
            // drops a later page.
            final CommentListRequest request = commentListRequest;

            if (onlyOwnerFilter) {
                commentListRequest.buildCall();
            }

            ResultCallback<ForumCommentListData> callback = new ResultCallback<ForumCommentListData>() {
                @Override
                public void onSuccess(ForumCommentListData result) {
                    if (isActivityInvalid() || request != commentListRequest) {
                        return;
                    }
                    onCommentsLoaded(result);
                }

                @Override
                public void onError(Exception e) {
                    if (isActivityInvalid() || request != commentListRequest) {
                        return;
                    }
                    // A failure on page 1 leaves nothing to show, so the full-screen retry
                    // appears; a later page only marks the load-more footer as failed.
                    if (commentPage == 1) {
                        showRetry();
                    } else {
                        adapter.onLoadFailed();
                    }
                }

                @Override
                public void onFinish() {

                }
            };
            commentListRequest.setCallback(callback);
            addRequestToQueue(commentListRequest);

            // Page 1 is recorded as a pull-down event and later pages as a scroll exposure event
            // that includes the page number.
            Map<String, Object> params = new HashMap<>();
            params.put("router", routerTarget);
            params.put("post_id", postId);
            if (page == 1) {
                AnalyseAgent.getInstance().trackEvent("pulldown", params);
            } else {
                params.put("num", page);
                AnalyseAgent.getInstance().trackEvent("vslide_show", params);
            }
        }
    }

    private void showCommentMenu(Comment comment) {
        targetComment = comment;
        // The cached permission items are copied so that removing the mute or unmute entry here
        // does not change the cache.
        List<CommentMenuDialog.MenuItem> menuItems = new ArrayList<>();
        menuItems.addAll(getCommentMenuItems());
        // A user counts as muted if the server says so or if this screen muted them; uids are
        // compared as strings to match mutedUserIds.
        final boolean muted = comment.mUser.isMute() || mutedUserIds.contains(String.valueOf(targetComment.mUid));

        for (int i = 0; i < menuItems.size(); i++) {
            final CommentMenuDialog.MenuItem menuItem = menuItems.get(i);
            if (muted) {
                if (TextUtils.equals(menuItem.key, "can_mute")) {
                    menuItems.remove(i);
                }
            } else {
                if (TextUtils.equals(menuItem.key, "can_unmute")) {
                    menuItems.remove(i);
                }
            }
        }

        // No dialog is shown when no permission items apply.
        if (!menuItems.isEmpty()) {
            new CommentMenuDialog(ForumPostAndRecipeActivity.this, menuItems, new CommentMenuDialog.ItemSelectListener() {
                @Override
                public void onItemSelected(CommentMenuDialog.MenuItem menuItem) {
                    switch (menuItem.key) {
                        case "can_copy":
                            analyse("帖子详情页_长按回复操作框_复制");
                            copyComment(comment);
                            break;
                        case "can_reply":
                            analyse("帖子详情页_长按回复操作框_回复");
                            // Reply is deferred to the next main-thread message, after the menu
                            // callback has returned; the hint includes the floor label only when
                            // the comment has one.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    StringBuilder floorInfo = new StringBuilder();
                                    floorInfo.append("回复 ");
                                    if (!TextUtils.isEmpty(comment.mFloorInfo)) {
                                        floorInfo.append(comment.mFloorInfo).append(" ");
                                    }
                                    floorInfo.append(comment.mNick).append(":");
                                    showReplyInput(floorInfo.toString(), comment);
                                }
                            });
                            break;
                        case "can_delete":
                            analyse("帖子详情页_长按回复操作框_删评论");
                            // Delete and mute first open a reason picker (request codes 10 and 8);
                            // the action runs in onActivityResult against targetComment.
                            openCommentAction(2, 10);
                            break;
                        case "can_report":
                            analyse("帖子详情页_长按回复操作框_举报");
                            ForumNavigator.openComplain(ForumPostAndRecipeActivity.this, 3, String.valueOf(targetComment.mCommentId));
                            break;
                        case "can_mute":
                            analyse("帖子详情页_长按回复操作框_禁言");
                            openCommentAction(0, 8);
                            break;
                        case "can_unmute":
                            analyse("帖子详情页_长按回复操作框_取消禁言");
                            // Unmute needs no reason, so it is sent directly with a null reason
                            // and reason id 0.
                            muteComment(targetComment.mUid, null, targetComment.mCommentId, false, 0);
                            break;
                    }
                }
            }).show();
        }
    }

    // The hint tells the user whom they are answering, and replyToComment is what onSend reads to
    // build a nested comment.
    private void showReplyInput(String placeHolder, Comment comment) {
        commentView.setHint(placeHolder);
        replyToComment = comment;
        commentView.showInput(13);
        commentView.requestClearText();
    }

    private void copyComment(Comment comment) {
        // Prefers the raw reply text over the display text that carries the nick prefix added in
        // onSend.
        if (!TextUtils.isEmpty(comment.mOriContent)) {
            AndroidUtils.copyToClipboard(mContext, comment.mOriContent, comment.mOriContent);
        } else {
            AndroidUtils.copyToClipboard(mContext, comment.mContent, comment.mContent);
        }
        ToastUtils.showShortToast("已经复制到剪切板");
    }

    private void muteComment(final int uid, String reason, final int commentId,
                             final boolean mute, int reasonId) {
        // Shares reasonRequest with mutePost, so only one mute or unmute, for a comment or for the
        // post author, can be in flight.
        if (!ViewHelper.isRequestActive(reasonRequest)) {
            if (mute) {
                reasonRequest = UserMuteRequest.createMute(uid, commentId, "post_comment",
                        reasonId, reason);
            } else {
                reasonRequest =
                        UserMuteRequest.createUnmute(uid, commentId, "post_comment");
            }
            ResultCallback<ApiError> callback = new ResultCallback<ApiError>() {
                @Override
                public void onSuccess(ApiError result) {
                    if (isActivityInvalid()) {
                        return;
                    }
                    if (result != null) {
                        if (result.isSuccess()) {
                            if (mute) {
                                ToastUtils.showShortToast("禁言成功");
                                mutedUserIds.add(String.valueOf(uid));
                            } else {
                                mutedUserIds.remove(String.valueOf(uid));
                                ToastUtils.showShortToast("取消禁言成功");
                            }

                            // When the muted user is the post author, the post-level mute and
                            // unmute permissions are flipped so the top menu offers the opposite
                            // action next time.
                            if (uid == postDetail.mUser.mUId) {
                                refreshPermission("can_mute");
                                refreshPermission("can_unmute");
                            }
                        } else {
                            ToastUtils.showShortToast(result.mMessage);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                }

                @Override
                public void onFinish() {

                }
            };
            reasonRequest.setCallback(callback);
            addRequestToQueue(reasonRequest);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final SelectionEvent event) {
        // Same position bookkeeping as in the comment result handler: the header takes position 0
        // and every list item advances pos.
        int pos = adapter.hasHeader() ? 1 : 0;
        switch (event.position) {
            // position 0 carries a reply-count change, where total is the comment id; enabled adds
            // one reply to that comment, otherwise the comment with that id is removed.
            case 0:
                if (event.enabled) {
                    for (Object item : adapter.getItems()) {
                        if (item instanceof Comment) {
                            Comment comment = (Comment) item;
                            if (comment.mCommentId == event.total) {
                                comment.changeChildCount(1);
                                comment.changeChildCountMore(1);
                                adapter.notifyItemChanged(pos);
                                break;
                            }
                        }
                        pos++;
                    }
                } else {
                    adapter.removeComment(event.total);
                }
                break;
            // position 1 carries a like toggle for comment id total; selected adds one like,
            // otherwise one is removed.
            case 1:
                for (Object item : adapter.getItems()) {
                    if (item instanceof Comment) {
                        Comment comment = (Comment) item;
                        if (comment.mCommentId == event.total) {
                            comment.mLikecountInt += (event.selected ? 1 : -1);
                            // The displayed count does not go below zero: a count of 0 that is
                            // unliked becomes -1 internally but is shown as "0".
                            comment.mLikeCountStr = (comment.mLikecountInt > 0) ?
                                    String.valueOf(comment.mLikecountInt) : "0";
                            comment.setLike(event.selected);
                            adapter.notifyItemChanged(pos);
                            break;
                        }
                    }
                    pos++;
                }
                break;
            default:
                break;
        }
    }

    private void openCommentAction(int extra, int requestCode) {
        ForumNavigator.openNativePost(this, extra, requestCode);
    }

    public void deleteComment(final int reasonId, String reasonText) {
        // Acts on targetComment, which showCommentMenu set before the reason picker opened; the
        // row is removed only after the server confirms.
        CommentDeleteRequest request = new CommentDeleteRequest(targetComment.mCommentId);
        request.setReasonId(reasonId);
        request.setReasonText(reasonText);
        request.setCallback(new ResultCallback<ApiError>() {
            @Override
            public void onSuccess(ApiError result) {
                if (isActivityInvalid()) {
                    return;
                }
                if (result != null) {
                    if (result.mSuccess) {
                        adapter.removeComment(targetComment.getId());
                        ToastUtils.showShortToast("删除评论成功");
                    } else {
                        ToastUtils.showShortToast(result.mMessage);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onFinish() {

            }
        });
        addRequestToQueue(request);
    }

    List<CommentMenuDialog.MenuItem> actionItems;

    private List<CommentMenuDialog.MenuItem> getCommentMenuItems() {
        // Items are built once from the comment list's permissions and reused; an empty result is
        // rebuilt on the next call, for instance once commentListData has arrived.
        if (!CollectionUtils.isEmpty(actionItems)) {
            return actionItems;
        } else {
            actionItems = new ArrayList<>();
            if (commentListData == null || CollectionUtils.isEmpty(commentListData.mPermissions)) {
                return actionItems;
            } else {
                for (int i = 0; i < commentListData.mPermissions.size(); i++) {
                    final ForumPostDetailData.Permission permission = commentListData.mPermissions.get(i);
                    // Only permissions for which isValuable() holds become menu items, with the
                    // permission id as the key that showCommentMenu switches on.
                    if (permission.isValuable()) {
                        CommentMenuDialog.MenuItem menuItem = new CommentMenuDialog.MenuItem();
                        menuItem.text = permission.mText;
                        menuItem.key = permission.mId;
                        actionItems.add(menuItem);
                    }
                }
                return actionItems;
            }
        }
    }

    private void onPostDetailLoaded(ForumPostDetailData result) {
        // A missing body or post ends the screen, as does an unsuccessful response below.
        if (result == null || result.mPost == null) {
            ToastUtils.showToastById(R.string.post_not_exist);
            finish();
            return;
        }
        // A successful detail counts as one of the two loads tryShowComments waits for.
        if (result.mSuccess) {
            ++loadCount;
            postDetail = result;
            // Only posts have the author header and the question flag; recipes keep isQuestion as
            // set elsewhere.
            if (postType == 1) {
                isQuestion = postDetail.mPost.isQuestPost();
                adapter.setIsQuestion(isQuestion);
                //帖子头部
                bindPostHeader(postDetail);
            }
            commentView.setHintType(postDetail.mPost.mCommentCountInt, isQuestion);
            commentView.setPostId(postDetail.mPost.mPostId);

            updateFavIcon(postDetail.mPost.mFavorited);
            // The HTML goes to the web fragment, whose first-page callback sets detailLoaded;
            // without HTML an empty message is shown instead.
            if (!TextUtils.isEmpty(postDetail.mPost.mHtml)) {
                webViewFragment.setTouchFocusable(false);
                webViewFragment.loadUrlOrContent(postDetail.mPost.mHtml);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showEmptyText(R.string.load_empty, -1);
            }
            // The subtitle and title become clickable only when a subtitle exists; onClick then
            // opens the header's url.
            if (postType == 1 && result.mPostHeader != null) {
                if (!TextUtils.isEmpty(result.mPostHeader.title)) {
                    titleView.setText(result.mPostHeader.title);
                }
                if (!TextUtils.isEmpty(result.mPostHeader.subtitle)) {
                    TextView subTitle = (TextView) findViewById(R.id.toolbar_sub_title);
                    subTitle.setVisibility(View.VISIBLE);
                    subTitle.setText(result.mPostHeader.subtitle);
                    titleView.setOnClickListener(this);
                    subTitle.setOnClickListener(this);
                }
            }
            // Called again here because the detail may be the last of the three conditions to
            // finish.
            tryShowComments();
            scheduleActivityPopup(result.mActivityModel);
        } else {
            ToastUtils.showShortToast(result.mMessage);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recipes register a fresh exposure tracker on the RecyclerView each time the screen
        // resumes.
        if (postType == 4) {
            PageInfo pageInfo = PageInfoRegistry.getInstance().getPageInfo(this);
            ExposureTracker tracker = new ExposureTracker(recyclerView);
            Map<String, Object> exposureArgs = new HashMap<>();
            exposureArgs.put("e_name", "食谱评论_曝光");
            tracker.setExtraParams(exposureArgs);
            PageListenerRegistry.getInstance().addListener(pageInfo, tracker);
        }
    }

    private void scheduleActivityPopup(ForumPostDetailData.ActivityConfig config) {
        // A popup is scheduled only with an image url and a positive activity id; a missing or
        // non-positive delay becomes 5 seconds, i.e. 5000 ms.
        if (config != null && !TextUtils.isEmpty(config.resUrl) && config.activityId > 0) {
            if (config.delay <= 0) {
                config.delay = 5;
            }
            // The runnable is created once and keeps the config of the first call; later refreshes
            // post the same runnable again, and onDestroy removes it.
            if (activityRunnable == null) {
                activityRunnable = () -> showActivityImage(config);
            }
            recyclerView.postDelayed(activityRunnable, config.delay * 1000);
        }
    }

    private void showActivityImage(final ForumPostDetailData.ActivityConfig config) {
        // The floating image is visible while it loads and is hidden on a load failure; tapping it
        // starts the lottery draw and hides it.
        final ImageView imageView = (ImageView) findViewById(R.id.iv_activity_img);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawLottery(config.activityId);
                imageView.setVisibility(View.GONE);
            }
        });
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(null);
        ImageLoader.with(this).load(config.resUrl).asBitmap().listener(
                new ImageLoadListener() {
                    @Override
                    public void onLoadStarted() {

                    }

                    @Override
                    public void onLoadFailed() {
                        imageView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadSuccessed(Bitmap result, Object extra) {

                    }
                }).into(imageView);
    }

    private void drawLottery(long activityId) {
        // The activity id is narrowed to int for the request.
        LotteryGetRequest request = new LotteryGetRequest((int) activityId);
        request.setCallback(new ResultCallback<LotteryResult>() {
            @Override
            public void onSuccess(final LotteryResult result) {
                if (isActivityInvalid()) {
                    return;
                }
                if (result.isSuccess()) {
                    showImageDialog(result.resUrl);
                } else {
                    ToastUtils.showShortToast(result.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onFinish() {
            }
        });
        addRequestToQueue(request);
    }

    private void showImageDialog(String picUrl) {
        // The prize image is sized 90dp narrower than the screen with a 1.2 height ratio; for
        // example, a 1080px screen at density 3 gives 810 by 972.
        final int width =
                ScreenUtils.getScreenWidth() - AndroidUtils.dp2px(
                        90f);
        ImageLoader.with(this).load(picUrl).placeholder(R.color.color_nothing).keepRatio()
                .resize(width, (int) (width * 1.2)).listener(new ImageLoadListener() {
            @Override
            public void onLoadStarted() {
            }

            @Override
            public void onLoadFailed() {
            }

            @Override
            public void onLoadSuccessed(Bitmap result, Object extra) {
                ImageView window = new ImageView(ForumPostAndRecipeActivity.this);
                // The view keeps the bitmap's aspect ratio at the chosen width; for example, a
                // 600x900 bitmap at width 810 gets height 810*900/600 = 1215.
                window.setLayoutParams(new ViewGroup.LayoutParams(width, (width * result.getHeight())
                        / result.getWidth()));
                window.setScaleType(ImageView.ScaleType.FIT_CENTER);
                window.setImageBitmap(result);

                final MaterialDialog dialog =
                        new MaterialDialog.Builder(ForumPostAndRecipeActivity.this).customView(window, false)
                                .backgroundColor(0).cancelable(true).canceledOnTouchOutside(true).build();
                dialog.getWindow().setBackgroundDrawable(null);
                window.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        }).fetch();
    }

    private void openRouterUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                // A route url with a registered native screen opens it directly, with the
                // JSON-encoded map from its query parameter passed as string extras.
                Class<?> targetActivity = HBRouter.getActivityName(url);
                if (targetActivity != null) {
                    Intent targetIntent = new Intent(this, targetActivity);
                    String paramStr = Uri.parse(url).getQueryParameter("beibeiapp_info");
                    if (!TextUtils.isEmpty(paramStr)) {
                        Map<String, String> params =
                                (Map<String, String>) GsonUtils.fromJsonType(paramStr, new TypeToken<Map<String, String>>() {
                                }.getType());
                        Bundle bundle = new Bundle();
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            bundle.putString(entry.getKey(), entry.getValue());
                        }
                        targetIntent.putExtras(bundle);
                        // CLEAR_TOP reuses an existing instance of the target screen in the back
                        // stack instead of stacking a new one.
                        targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ForumNavigator.startActivity(this, targetIntent);
                    } else {
                        ForumNavigator.openHybridUrl(this, url);
                    }
                } else {
                    ForumNavigator.openHybridUrl(this, url);
                }
            } catch (Exception e) {
                ForumNavigator.openHybridUrl(this, url);
                e.printStackTrace();
            }
        }
    }

    private void bindPostHeader(ForumPostDetailData post) {
        // The header views must be bound before anything below uses them.
        initHeaderViews();
        final ForumPostUserInfo userInfo = post.mUser;
        // The follow button, the talent badge and the group badges exist only in the normal header
        // layout, so question posts skip them; initHeaderViews leaves those fields unset for
        // questions.
        if (!isQuestion) {
            // The author does not get a follow button on their own post.
            if (currentUser.mUId == post.mUser.mUId) {
                followButton.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
                followButton.setFollowState(userInfo.mFollowType);
                followButton.setUserId(userInfo.mUId);
            }
            if (userInfo.isTalent) {
                authView.setVisibility(View.VISIBLE);
            } else {
                authView.setVisibility(View.GONE);
            }
            showGroupBadges(userInfo);
        }
        ForumViewHelper.setPinnedSubject(this, postDetail.mPost, subjectView);
        updateAtView.setText(post.mPost.mUpdateAt);
        ImageLoader.with(this).load(userInfo.mAvatar).circle().error(R.drawable.shequ_img_avatar)
                .into(avatarView);
        nickView.setText(userInfo.mNick);
        lifeCycleView.setText(userInfo.mBabyLifeCycle);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForumNavigator.openUserMain(ForumPostAndRecipeActivity.this,
                        String.valueOf(userInfo.mUId));
                Map<String, Object> map = new HashMap<>();
                map.put("uid", userInfo.mUId);
                analyse("帖子详情页_主楼_用户昵称与头像", map);
            }
        });
        nickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForumNavigator.openUserMain(ForumPostAndRecipeActivity.this,
                        String.valueOf(userInfo.mUId));
                Map<String, Object> map = new HashMap<>();
                map.put("uid", userInfo.mUId);
                analyse("帖子详情页_主楼_用户昵称与头像", map);
            }
        });
    }

    private void initHeaderViews() {
        // findViewById returns the stub only before its first inflation, because inflating
        // replaces it; on later refreshes neither branch runs and the fields keep their earlier
        // views.
        if (isQuestion && headerView.findViewById(R.id.vs_question_header) != null) {
            ViewStub questionStub = (ViewStub) headerView.findViewById(R.id.vs_question_header);
            questionStub.inflate();
            avatarView = (ImageView) headerView.findViewById(R.id.iv_avatar);
            nickView = (TextView) headerView.findViewById(R.id.tv_nick);
            lifeCycleView = (TextView) headerView.findViewById(R.id.tv_life_cycle);
            updateAtView = (TextView) headerView.findViewById(R.id.tv_update_at);
            subjectView = (TextView) headerView.findViewById(R.id.tv_subject);
        } else if (!isQuestion && headerView.findViewById(R.id.vs_normal_header) != null) {
            ViewStub normalStub = (ViewStub) headerView.findViewById(R.id.vs_normal_header);
            normalStub.inflate();
            subjectView = (TextView) headerView.findViewById(R.id.tv_subject);
            avatarView = (ImageView) headerView.findViewById(R.id.iv_avatar);
            authView = (ImageView) headerView.findViewById(R.id.iv_auth);
            nickView = (TextView) headerView.findViewById(R.id.tv_nick);
            iconLayout = (LinearLayout) headerView.findViewById(R.id.ll_icon_layout);
            lifeCycleView = (TextView) headerView.findViewById(R.id.tv_life_cycle);
            updateAtView = (TextView) headerView.findViewById(R.id.tv_update_at);
            followButton = (FollowButton) headerView.findViewById(R.id.btn_follow);
        }
    }

    private void showGroupBadges(ForumPostUserInfo data) {
        //食谱和问答帖不显示
        if (postType != 1 || isQuestion) {
            return;
        }
        List<TagItem> labels = new ArrayList<>();
        TagItem labelLoucheng = new TagItem();
        labelLoucheng.text = "楼主";
        int landlordColor = ContextCompat.getColor(this, R.color.bg_red);
        // The owner badge's colours are inverted while the owner-only filter is active, and
        // tapping the badge toggles that filter.
        if (onlyOwnerFilter) {
            labelLoucheng.textColor = Color.WHITE;
            labelLoucheng.fillColor = landlordColor;
        } else {
            labelLoucheng.fillColor = Color.WHITE;
            labelLoucheng.textColor = landlordColor;
        }
        labelLoucheng.strokeColor = landlordColor;
        labelLoucheng.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilter();
                analyse("用户头像_楼主标识按钮点击");
            }
        };
        labels.add(labelLoucheng);

        // Group owner takes precedence: at most one of the group owner and vice-owner badges is
        // added, after the owner badge.
        if (data.mIsGroupOwner == 1) {
            TagItem labelZhuchang = new TagItem();
            labelZhuchang.text = "群主";
            labelZhuchang.strokeColor = Color.parseColor("#fda43e");
            labelZhuchang.fillColor = Color.WHITE;
            labelZhuchang.textColor = labelZhuchang.strokeColor;
            labels.add(labelZhuchang);
        } else if (data.mIsGroupViceOwner == 1) {
            TagItem labelZhuchang = new TagItem();
            labelZhuchang.text = "副群主";
            labelZhuchang.strokeColor = Color.parseColor("#89d630");
            labelZhuchang.fillColor = Color.WHITE;
            labelZhuchang.textColor = labelZhuchang.strokeColor;
            labels.add(labelZhuchang);
        }
        ForumViewHelper.renderTagLabels(iconLayout, labels);
    }

    public void tryShowComments() {
        // Waits for the web content and for both the detail and the first comment page
        if (detailLoaded && loadCount >= 2) {
            emptyView.setVisibility(View.GONE);
            refreshView.onRefreshComplete();
            if (commentPage == 1 && commentListData != null && CollectionUtils.isEmpty(commentListData.getList())) {
                int groupId = postDetail.mGroup != null ? postDetail.mGroup.mGroupId : -1;
                adapter.setIsQuestion(commentListData.isQuestPost());
                adapter.setCommentListData(commentListData, groupId);
                // Only the first page reaches this block; for a question post owner with tags, the
                // list scrolls to its last item 200ms later, unless a pull refresh has happened.
                if (commentListData.isPostOwer() && commentListData.isQuestPost()
                        && !CollectionUtils.isEmpty(commentListData.mTagList) &&
                        !pullRefreshing) {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                        }
                    }, 200);
                }
            }
        }
    }

    private void onCommentsLoaded(ForumCommentListData result) {
        // Any page after the first ends the adapter's load-more state before the result is
        // examined.
        if (commentPage != 1) {
            adapter.onLoadSuccess();
        }
        if (result != null) {
            if (result.mSuccess) {
                // An empty page marks the end of the comments; on page 1 it also means nothing is
                // added to the list.
                hasMoreComments = !CollectionUtils.isEmpty(result.getList());
                isQuestion = result.isQuestPost();
                // Page 1 replaces the list: it resets adapter state, stores the data for the
                // permission menu and counts as one of the loads tryShowComments needs.
                if (commentPage == 1) {
                    adapter.setViewerOwnsQuestion(result.isPostOwer());
                    adapter.setOwnerBadgeInverted(onlyOwnerFilter);
                    adapter.clearItems();
                    commentListData = result;
                    ++loadCount;
                    if (hasMoreComments) {
                        if (isQuestion) {
                            addHotAnswerSection();
                        } else {
                            adapter.addItems(commentListData.getList());
                        }
                    }
                    tryShowComments();
                } else if (hasMoreComments) {
                    adapter.refreshComments(result.getList());
                    adapter.addItems(result.getList());
                    commentListData.getList().addAll(result.getList());
                }
            } else {
                ToastUtils.showShortToast(result.mMessage);
                // A failed first page closes the screen; a failed later page only shows its
                // message.
                if (commentPage == 1) {
                    finish();
                }
            }
        }
    }

    // Builds the answer list with section headers, placing hot answers first. With 5 answers of
    // which the first 2 are hot, the result is [hot header, a0, a1, all header, a2, a3, a4]. With
    // all 5 hot there is no "all" header, and with none hot only the "all" header leads.
    private void addHotAnswerSection() {
        adapter.setCanAdopt(commentListData.isCanAdoptMore());
        adapter.setIsQuestion(true);
        List<Object> hotAnswers = new ArrayList<>();
        hotAnswers.addAll(commentListData.getList());

        int hotCount = 0;
        for (Comment comment : commentListData.getList()) {
            if (comment.isHotAnswer()) {
                hotCount++;
            }
        }
        if (hotCount > 0) {
            hotAnswers.add(0, new TextInfo("热门回答", 1,
                    commentListData.mAddoptDesc));
            // The "all" header goes at hotCount + 1 because the hot header already shifted every
            // answer down one place; this relies on hot answers being at the front of the list.
            if (hotCount < commentListData.getList().size()) {
                hotAnswers.add(hotCount + 1, new TextInfo("全部回答", 2,
                        null));
            }
        } else {
            hotAnswers.add(0, new TextInfo("全部回答", 2, null));
        }
        adapter.addItems(hotAnswers);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (commentView != null) {
            commentView.removeKeyboardListener();
        }
        // Removes a pending activity popup so it cannot run after the screen is gone; the null
        // checks cover a screen that finished in onCreate before its views were set up.
        if (activityRunnable != null) {
            recyclerView.removeCallbacks(activityRunnable);
        }
    }

    private void toggleFilter() {
        // While a comment load is in flight the toggle is ignored, so the flag and the shown list
        // cannot disagree.
        if (ViewHelper.isRequestActive(commentListRequest)) {
            return;
        }
        onlyOwnerFilter = !onlyOwnerFilter;
        loadComments(1);
        // Redraws the owner badge with its inverted colours and swaps the two filter menu entries
        // so the menu offers the other view next.
        showGroupBadges(postDetail.mUser);
        refreshPermission("filter_all_comments");
        refreshPermission("filter_op_comments");
    }

    private void addPin(Pins pins) {
        if (postType == 1) {
            if (postDetail.mPost.mPins == null) {
                postDetail.mPost.mPins = new ArrayList<>();
            }
            // A pin is added and the subject redrawn only when an equal pin is not already
            // present.
            if (!postDetail.mPost.mPins.contains(pins)) {
                postDetail.mPost.mPins.add(pins);
                ForumViewHelper.setPinnedSubject(this, postDetail.mPost, subjectView);
            }
        }
    }

    private void removePin(int type) {
        if (postType == 1 && postDetail.mPost.mPins != null) {
            // Removes the first pin of the given type and stops right away, since continuing the
            // for-each after a removal would throw ConcurrentModificationException.
            for (Pins pins : postDetail.mPost.mPins) {
                if (pins.mType == type) {
                    postDetail.mPost.mPins.remove(pins);
                    ForumViewHelper.setPinnedSubject(mContext, postDetail.mPost, subjectView);
                    break;
                }
            }
        }
    }

    private void updateFavIcon(int mFavorite) {
        // 1 means favourited; any other value shows the not-favourited icon, which differs between
        // posts and recipes.
        if (mFavorite == 1) {
            favIcon.setImageResource(R.drawable.shequ_ic_navbar_collected);
        } else {
            if (postType == 1) {
                favIcon.setImageResource(R.drawable.shequ_ic_navbar_collect);
            } else {
                favIcon.setImageResource(R.drawable.yuer_action_fav_icon);
            }
        }
    }

    private void showRetry() {
        emptyView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View aV) {
                // loadPostDetail() resets the counter; keep what has already loaded
                int backup = loadCount;
                loadPostDetail();
                loadCount = backup;
            }
        });
    }

    // favorite is the target state, and it is stored locally only after the server succeeds; the
    // postType parameter hides the field.
    private void favoritePost(final int favorite, int postType) {
        if (!ViewHelper.isRequestActive(favoriteRequest)) {
            favoriteRequest = new FavoriteRequest(favorite, postId, postType);
            ResultCallback<ApiError> callback = new ResultCallback<ApiError>() {
                @Override
                public void onSuccess(final ApiError result) {
                    if (isActivityInvalid()) {
                        return;
                    }
                    if (result.mSuccess) {
                        postDetail.mPost.mFavorited = favorite;
                        updateFavIcon(postDetail.mPost.mFavorited);
                    } else {
                        ToastUtils.showShortToast(result.mMessage);
                    }
                }

                @Override
                public void onError(Exception e) {
                }

                @Override
                public void onFinish() {
                }
            };
            favoriteRequest.setCallback(callback);
            addRequestToQueue(favoriteRequest);
        }
    }

    private void showMoreMenu() {
        List<DropMenuItem> items = buildMenuItems();
        new DropMenu().setStyleType(1).setItems(items).setListener(new DropMenu.OnItemClickListener() {
            @Override
            public void onItemClick(int i, DropMenuItem menuItem) {
                // The item text holds the permission key that toMenuItem stored, not the title
                // shown to the user.
                String key = menuItem.getText();
                Map<String, Object> map = new HashMap<>();
                if (TextUtils.equals(key, "filter_op_comments")) {
                    toggleFilter();
                    map.put("drop_list", "只看楼主");
                    analyse("帖子右上角_下拉按钮点击", map);
                } else if (TextUtils.equals(key, "filter_all_comments")) {
                    toggleFilter();
                    map.put("drop_list", "查看全部");
                    analyse("帖子右上角_下拉按钮点击", map);
                } else if (TextUtils.equals(key, "can_report")) {
                    ForumNavigator.openComplainById(ForumPostAndRecipeActivity.this,
                            2, postId);
                    map.put("drop_list", "举报");
                    analyse("帖子右上角_下拉按钮点击", map);
                } else if (TextUtils.equals(key, "can_mute")) {
                    // Muting the author, deleting and sinking the post open a reason picker
                    // (request codes 7, 9 and 11), and onActivityResult completes them.
                    ForumNavigator.openNativePost(ForumPostAndRecipeActivity.this,
                            0, 7);
                } else if (TextUtils.equals(key, "can_unmute")) {
                    mutePost(postDetail.mUser.mUId, false, postId, null, 0);
                } else if (TextUtils.equals(key, "can_edit")) {
                    editPost();
                    map.put("drop_list", "编辑");
                    analyse("帖子右上角_下拉按钮点击", map);
                } else if (TextUtils.equals(key, "can_share")) {
                    showShareDialog(ForumPostAndRecipeActivity.this, "timeline_weixin_qzone_qq");
                    analyse("帖子详情页_导航栏菜单_分享");
                } else if (TextUtils.equals(key, "can_stick")) {
                    stickPost();
                    map.put("drop_list", "置顶");
                    analyse("帖子右上角_下拉按钮点击", map);
                } else if (TextUtils.equals(key, "can_unstick")) {
                    unstickPost();
                } else if (TextUtils.equals(key, "can_add_digest")) {
                    setDigest(true);
                } else if (TextUtils.equals(key, "can_del_digest")) {
                    setDigest(false);
                } else if (TextUtils.equals(key, "can_delete")) {
                    ForumNavigator.openNativePost(ForumPostAndRecipeActivity.this,
                            1, 9);
                    map.put("drop_list", "删除");
                    analyse("帖子右上角_下拉按钮点击", map);
                } else if (TextUtils.equals(key, "filter_forum_homepage")) {
                    ForumNavigator.openHomeHybrid(ForumPostAndRecipeActivity.this);
                } else if (TextUtils.equals(key, "can_set_bottom")) {
                    ForumNavigator.openNativePost(ForumPostAndRecipeActivity.this,
                            3, 11);
                } else if (TextUtils.equals(key, "can_unset_bottom")) {
                    setBottom(-1, null, false);
                } else if (TextUtils.equals(key, "can_hide_in_feed")) {
                    hideInFeed();
                }
            }
        }).show(this, actionBarContainer);
    }

    private void hideInFeed() {
        if (!ViewHelper.isRequestActive(hideRequest)) {
            hideRequest = new PostFeedHideRequest(postId);
            ResultCallback callback = new ResultCallback<ApiError>() {
                @Override
                public void onSuccess(ApiError result) {
                    if (isActivityInvalid()) {
                        return;
                    }
                    if (result.isSuccess()) {
                        // On success a feed event is broadcast so other screens can update, and
                        // the permission entry is flipped.
                        EventBus.getDefault().post(new ForumEvent(6));
                        ToastUtils.showShortToast("踢出首页成功");
                        refreshPermission("can_hide_in_feed");
                    } else {
                        ToastUtils.showShortToast(result.mMessage);
                    }
                }

                @Override
                public void onError(Exception e) {
                }

                @Override
                public void onFinish() {
                }
            };
            hideRequest.setCallback(callback);
            addRequestToQueue(hideRequest);
        }
    }

    @Override
    public void onShareDialogClick(int shareType) {
        // The share uses the post's first image, or an empty string when it has none, with text
        // extracted from the post content.
        String img = CollectionUtils.isEmpty(postDetail.mPost.mImgs) ? "" : postDetail.mPost.mImgs.get(0);
        ShareParams shareParams = new ShareParams();
        shareParams.title = postDetail.mPost.mSubject;
        shareParams.desc = ForumViewHelper.extractSingleText(postDetail.mPost.mContent);
        shareParams.imageUrl = img;
        shareParams.link = postDetail.mPost.shareUrl;
        ShareHelper.share(mContext, shareParams, shareType);
    }

    @Subscribe(threadMode = ThreadMode.POSTING, priority = 3)
    public void onEventMainThread(ShareCancelEvent event) {
        // EventBus allows cancelEventDelivery only from POSTING subscribers; with priority 3 this
        // handler stops the event from reaching lower-priority subscribers.
        EventBus.getDefault().cancelEventDelivery(event);
        if (event.resultCode == 0 && !TextUtils.equals(event.platform, "Sina")) {
            ShareActionApi.sendShareAction(1, postId);
        }
    }

    private void setDigest(final boolean favorite) {
        if (!ViewHelper.isRequestActive(digestRequest)) {
            // The flag means "add digest": adding sends 0 and removing sends -1, and on success
            // the digest pin of type 4 is added or removed to match.
            int forward = !favorite ? -1 : 0;
            digestRequest = new PostDigestMarkRequest(postId, forward);
            ResultCallback callback = new ResultCallback<ApiError>() {
                @Override
                public void onSuccess(ApiError result) {
                    if (isActivityInvalid()) {
                        return;
                    }
                    if (result.isSuccess()) {
                        if (favorite) {
                            ToastUtils.showShortToast("加精成功");
                            EventBus.getDefault().post(new ForumEvent(3, postId));
                            addPin(new Pins("精", 4));
                        } else {
                            EventBus.getDefault().post(new ForumEvent(4, postId));
                            ToastUtils.showShortToast("取消加精成功");
                            removePin(4);
                        }
                        refreshPermission("can_add_digest");
                        refreshPermission("can_del_digest");
                    } else {
                        ToastUtils.showShortToast(result.mMessage);
                    }
                }

                @Override
                public void onError(Exception e) {
                }

                @Override
                public void onFinish() {
                }
            };
            digestRequest.setCallback(callback);
            addRequestToQueue(digestRequest);
        }
    }

    private void mutePost(final int uid, final boolean isMute, final int postId, String reason,
                          int reasonId) {
        // Uses the same reasonRequest slot as muteComment; the postId parameter hides the field
        // and is the id the mute is attached to.
        if (!ViewHelper.isRequestActive(reasonRequest)) {
            if (isMute) {
                reasonRequest = UserMuteRequest.createMute(uid, postId, "post",
                        reasonId, reason);
            } else {
                reasonRequest = UserMuteRequest.createUnmute(uid, postId, "post");
            }
            ResultCallback callback = new ResultCallback<ApiError>() {
                @Override
                public void onSuccess(ApiError result) {
                    if (isActivityInvalid()) {
                        return;
                    }
                    if (result.isSuccess()) {
                        if (isMute){
                            mutedUserIds.add(String.valueOf(uid));
                            ToastUtils.showShortToast("禁言成功");
                        }else{
                            mutedUserIds.remove(String.valueOf(uid));
                            ToastUtils.showShortToast("取消禁言成功");
                        }
                        refreshPermission("can_mute");
                        refreshPermission("can_unmute");
                    } else {
                        ToastUtils.showShortToast(result.mMessage);
                    }
                }

                @Override
                public void onError(Exception e) {
                }

                @Override
                public void onFinish() {
                }
            };
            reasonRequest.setCallback(callback);
            addRequestToQueue(reasonRequest);
        }
    }

    private void editPost() {
        Class EditClass = null;
        // Editor choice: recipes use the recipe editor; posts opened from source 2 or tied to an
        // activity use the promotion editor; the rest use the question or regular editor.
        if (postType == 1) {
            if (fromSource == 2 ||
                    (postDetail.mActivityData != null && postDetail.mActivityData.mActivityId != 0)) {
                EditClass = ForumPromotionEditActivity.class;
            } else {
                EditClass = isQuestion ? ForumAskQuestionActivity.class : ForumEditPostActivity.class;
            }
        } else {
            EditClass = ForumRecipeEditPostActivity.class;
        }

        // Editable posts with format type 1 go to the web editor when that editor is enabled,
        // overriding the choice above.
        if (postDetail.mPost.isCanEdit()) {
            Class editClass = (postDetail.mPost.mFormatType == 1 &&
                    ForumViewHelper.isWebCreatePostOpened()) ? EditPostWebActivity.class : EditClass;
            Intent editIntent = new Intent(this, editClass);
            if (postDetail.mActivityData != null && !TextUtils.isEmpty(postDetail.mActivityData.mActivityTitle)) {
                editIntent.putExtra("title", postDetail.mActivityData.mActivityTitle);
                editIntent.putExtra("activity_id", String.valueOf(postDetail.mActivityData.mActivityId));
                editIntent.putExtra("display_type", 3);
                editIntent.putExtra("post_id", String.valueOf(postId));
            }
            editIntent.putExtra("key_is_reedit", true);
            editIntent.putExtra("key_reedit_post", buildSendPostBean());
            ForumNavigator.startActivity(this, editIntent);
        } else if (!TextUtils.isEmpty(postDetail.mPost.mOpUid)) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title("提示");
            builder.content("您的帖子已被进一步修饰整理,您暂时不能编辑,如有疑问,可以找他聊聊.");
            builder.positiveText("聊聊");
            builder.onPositive((dialog, which) -> ForumNavigator.openImChat(ForumPostAndRecipeActivity.this,
                    postDetail.mPost.mOpUid));
            builder.negativeText("取消");
            builder.show();
        } else {
            ToastUtils.showShortToast("长图文贴请到后台编辑");
        }
    }

    private void unstickPost() {
        if (!ViewHelper.isRequestActive(stickRequest)) {
            stickRequest = new PostStickRequest(postId);
            stickRequest.setType(-1);
            ResultCallback<ApiError> callback = new ResultCallback<ApiError>() {
                @Override
                public void onSuccess(ApiError result) {
                    if (isActivityInvalid()) {
                        return;
                    }
                    if (result.mSuccess) {
                        ToastUtils.showShortToast("取消置顶成功");
                        refreshPermission("can_stick");
                        refreshPermission("can_unstick");
                        EventBus.getDefault().post(new ForumEvent(2));
                    } else {
                        ToastUtils.showShortToast(result.mMessage);
                    }
                }

                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onFinish() {

                }
            };
            stickRequest.setCallback(callback);
            addRequestToQueue(stickRequest);
        }
    }

    private void stickPost() {
        if (!ViewHelper.isRequestActive(stickRequest)) {
            // The in-flight check happens only when the picker opens; the request itself is built
            // in the date callback.
            final Calendar now = Calendar.getInstance();
            int year = now.get(Calendar.YEAR);
            int month = now.get(Calendar.MONTH);
            int day = now.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    // The expiry is midnight of the picked date in local time, converted to
                    // seconds since the epoch.
                    now.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                    long expiration = now.getTimeInMillis() / 1000;
                    stickRequest = new PostStickRequest(postId);
                    stickRequest.setType(0);
                    stickRequest.setExpiration(expiration);
                    ResultCallback<ApiError> callback = new ResultCallback<ApiError>() {
                        @Override
                        public void onSuccess(ApiError result) {
                            if (isActivityInvalid()) {
                                return;
                            }
                            if (result.mSuccess) {
                                ToastUtils.showShortToast("置顶成功");
                                refreshPermission("can_stick");
                                refreshPermission("can_unstick");
                                EventBus.getDefault().post(new ForumEvent(1));
                            } else {
                                ToastUtils.showShortToast(result.mMessage);
                            }
                        }

                        @Override
                        public void onError(Exception e) {

                        }

                        @Override
                        public void onFinish() {

                        }
                    };
                    stickRequest.setCallback(callback);
                    addRequestToQueue(stickRequest);
                }
            }, year, month, day);
            datePickerDialog.setTitle("设置置顶结束时间");
            // The picker allows dates from today up to five years ahead.
            datePickerDialog.setMinDate(now);
            Calendar finalDate = Calendar.getInstance();
            finalDate.set(Calendar.YEAR, finalDate.get(Calendar.YEAR) + 5);
            datePickerDialog.setMaxDate(finalDate);
            datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
        }
    }

    private SendPostBean buildSendPostBean() {
        SendPostBean bean = new SendPostBean();
        // The post counts as a recipe when recipe data is present; that decides which fields the
        // editor gets and sets type 2.
        boolean isRecipe = postDetail.mRecipe != null;
        if (postDetail.mGroup != null) {
            bean.setGroupName(postDetail.mGroup.mGroupName);
            bean.setGroupId(String.valueOf(postDetail.mGroup.mGroupId));
        }
        bean.setImageUrls(postDetail.mPost.mImgs);
        bean.setContent(ForumViewHelper.extractSingleText(postDetail.mPost.mContent));
        bean.setTitle(postDetail.mPost.mSubject);
        bean.setPostId(postDetail.mPost.mPostId);
        if (!isRecipe) {
            if (postDetail.mPoll != null) {
                bean.createPoll(postDetail.mPoll.mMultiple, postDetail.mPoll.mSubject, postDetail.mPoll.getOptionStrList());
                bean.setType(1);
            } else {
                bean.setType(0);
            }
            // A numeric post type string overrides the poll or plain type chosen above; for
            // example, "3" gives type 3, while a non-numeric value leaves it unchanged.
            if (!TextUtils.isEmpty(postDetail.mPost.mType) && TextUtils.isDigitsOnly(postDetail.mPost.mType)) {
                bean.setType(Integer.valueOf(postDetail.mPost.mType).intValue());
            }
        }
        if (isRecipe) {
            if (postDetail.mRecipe.mAgeFit != null) {
                bean.setRecipeAge(postDetail.mRecipe.mAgeFit.ageId);
            }
            bean.setRecipeTime(postDetail.mRecipe.mTimeCost.timeId);
            bean.setRecipeIngredients(postDetail.mRecipe.mIngredient);
            bean.setType(2);
        }
        return bean;
    }

    private ForumPostDetailData.Permission findPermission(String key) {
        // Returns the first permission whose id equals the key, or null when the list is empty or
        // has no match.
        if (ForumViewHelper.isListNotEmpty(postDetail.mPermissionList)) {
            for (ForumPostDetailData.Permission permission : postDetail.mPermissionList) {
                if (TextUtils.equals(permission.mId, key)) {
                    return permission;
                }
            }
        }
        return null;
    }

    private void refreshPermission(String key) {
        ForumPostDetailData.Permission permission = findPermission(key);
        if (permission != null) {
            // The permission's value is passed through toggleIndex, which changes what isValuable
            // reports when the menu is built again.
            permission.mValue = ForumViewHelper.toggleIndex(permission.mValue);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result Intent is ignored, even for RESULT_OK.
        if (data == null) {
            return;
        }
        // The reason id defaults to -1 when the picker returns none; the custom reason text may be
        // null.
        int reasonId = data.getIntExtra("result_id", -1);
        String reasonText = data.getStringExtra("key_custom_reason");
        if (resultCode == Activity.RESULT_OK) {
            // The request codes match the reason pickers opened from the menus: 7 mutes the
            // author, 8 mutes the target comment's author, 9 deletes the post, 10 deletes the
            // target comment and 11 sinks the post; 1112 to 1114 belong to the comment input.
            switch (requestCode) {
                case 11:
                    setBottom(reasonId, reasonText, true);
                    break;
                case 7:
                    mutePost(postDetail.mUser.mUId, true, postId, reasonText, reasonId);
                    break;
                case 9:
                    deletePost(reasonId, reasonText);
                    break;
                case 8:
                    muteComment(targetComment.mUid, reasonText, targetComment.mCommentId, true,
                            reasonId);
                    break;
                case 10:
                    deleteComment(reasonId, reasonText);
                    break;
                case 1112:
                case 1113:
                case 1114:
                    commentView.onActivityResult(requestCode, data);
                    break;
            }
        }
    }

    private void setBottom(int reasonId, String customReason, final boolean isBottom) {
        if (!ViewHelper.isRequestActive(bottomRequest)) {
            // Sinking sends type 0 with the reason, and undoing sends -1 without one.
            if (isBottom) {
                bottomRequest = new PostFeedDownRequest(postId,
                        0, reasonId, customReason);
            } else {
                bottomRequest = new PostFeedDownRequest(postId,
                        -1);
            }
            ResultCallback<ApiError> callback = new ResultCallback<ApiError>() {
                @Override
                public void onSuccess(ApiError result) {
                    if (isActivityInvalid()) {
                        return;
                    }
                    if (result == null) {
                        return;
                    }
                    if (result.isSuccess()) {
                        if (isBottom) {
                            EventBus.getDefault().post(new ForumEvent(7));
                            ToastUtils.showShortToast("下沉成功");
                        } else {
                            EventBus.getDefault().post(new ForumEvent(8));
                            ToastUtils.showShortToast("取消下沉成功");
                        }
                        refreshPermission("can_set_bottom");
                        refreshPermission("can_unset_bottom");
                    } else {
                        ToastUtils.showShortToast(result.mMessage);
                    }
                }

                @Override
                public void onError(Exception e) {
                }

                @Override
                public void onFinish() {
                }
            };
            bottomRequest.setCallback(callback);
            addRequestToQueue(bottomRequest);
        }
    }

    private void deletePost(int reasonId, String reason) {
        // Deletion is not guarded against repeats; on success it broadcasts the deleted id and
        // closes the screen.
        PostDeleteRequest deleteRequest = new PostDeleteRequest(postId);
        deleteRequest.setReasonId(reasonId);
        deleteRequest.setReasonText(reason);
        ResultCallback<ApiError> callback = new ResultCallback<ApiError>() {
            @Override
            public void onSuccess(ApiError result) {
                if (isActivityInvalid()) {
                    return;
                }
                if (result.mSuccess) {
                    ToastUtils.showShortToast("删除成功");
                    EventBus.getDefault().post(new ForumEvent(5, postId));
                    finish();
                } else {
                    ToastUtils.showShortToast(result.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onFinish() {
            }
        };
        deleteRequest.setCallback(callback);
        addRequestToQueue(deleteRequest);
    }

    private List<DropMenuItem> buildMenuItems() {
        List<DropMenuItem> menuItems = new ArrayList<>();
        // Only permissions for which isValuable() holds, and which toMenuItem can map, appear in
        // the top menu.
        if (ForumViewHelper.isListNotEmpty(postDetail.mPermissionList)) {
            for (ForumPostDetailData.Permission permission : postDetail.mPermissionList) {
                if (permission.isValuable()) {
                    DropMenuItem menuItem2 = toMenuItem(permission);
                    if (menuItem2 != null) {
                        menuItems.add(menuItem2);
                    }
                }
            }
        }
        return menuItems;
    }

    private DropMenuItem toMenuItem(ForumPostDetailData.Permission menuItem) {
        String action = menuItem.mId;
        DropMenuItem item = new DropMenuItem();
        if (!TextUtils.isEmpty(menuItem.mText)) {
            item.setTitle(menuItem.mText);
        } else {
            // A permission without display text is dropped.
            return null;
        }
        int imageId = 0;
        if (TextUtils.equals(action, "filter_forum_homepage")) {
            imageId = R.drawable.ic_home_gray;
        } else if (TextUtils.equals(action, "filter_op_comments")) {
            imageId = R.drawable.shequ_ic_more_landlord;
        } else if (TextUtils.equals(action, "filter_all_comments")) {
            imageId = R.drawable.shequ_ic_more_view_all;
        } else if (TextUtils.equals(action, "can_report")) {
            imageId = R.drawable.shequ_ic_more_jubao;
        } else if (TextUtils.equals(action, "can_mute")) {
            imageId = R.drawable.shequ_ic_more_gag;
        } else if (TextUtils.equals(action, "can_unmute")) {
            imageId = R.drawable.shequ_ic_more_cancel;
        } else if (TextUtils.equals(action, "can_edit")) {
            imageId = R.drawable.shequ_ic_moer_gzl_w;
        } else if (TextUtils.equals(action, "can_share")) {
            imageId = R.drawable.shequ_ic_more_xq_share;
        } else if (TextUtils.equals(action, "can_stick")) {
            imageId = R.drawable.shequ_ic_more_xq_zhiding;
        } else if (TextUtils.equals(action, "can_unstick")) {
            imageId = R.drawable.shequ_ic_more_xq_cancel_top;
        } else if (TextUtils.equals(action, "can_add_digest")) {
            imageId = R.drawable.shequ_ic_more_jj;
        } else if (TextUtils.equals(action, "can_del_digest")) {
            imageId = R.drawable.shequ_ic_more_cancel_jj;
        } else if (TextUtils.equals(action, "can_delete")) {
            imageId = R.drawable.social_ic_glo_delete_big_white;
        } else if (TextUtils.equals(action, "can_set_bottom")) {
            imageId = R.drawable.shqu_ic_more_xq_xiachen;
        } else if (TextUtils.equals(action, "can_unset_bottom")) {
            imageId = R.drawable.shqu_ic_more_cancel_xiachen;
        } else if (TextUtils.equals(action, "can_hide_in_feed")) {
            imageId = R.drawable.shequ_ic_more_tichu;
        }
        // Keys without a known icon are dropped, so an unrecognized key never reaches
        // showMoreMenu's dispatch.
        if (imageId != 0) {
            item.setIconRes(imageId);
            item.setText(action);
        } else {
            item = null;
        }
        return item;
    }

    @Override
    public String getRouter(List<String> pathSegments, int routerType) {
        // Falls back to the superclass route while routerTarget is unset, for example when
        // onCreate finished early.
        return routerTarget != null ? routerTarget : super.getRouter(pathSegments, routerType);
    }

    @Override
    public void onFirstPageLoaded() {
        // The web page's first load is the last of the three conditions tryShowComments may be
        // waiting for.
        detailLoaded = true;
        tryShowComments();
        if (postType == 1) {
            new ForumPromotionPopupManager(this).tryShowPromotion();
        }
    }

    @Override
    public void onBackPressed() {
        // With && binding before ||, ForumBackHelper is consulted only for sources 2, 3, 4 and 5;
        // if it handles the back press, nothing else happens.
        if (fromSource != 3 && fromSource != 4 && fromSource != 2 && fromSource != 5
                || !ForumBackHelper.handleBack(this)) {
            if (postDetail == null) {
                super.onBackPressed();
            } else {
                // exitWindowType 0 closes the screen; 1 offers the recommended followers once; 2
                // offers following the author once; anything else closes.
                if (postDetail.exitWindowType == 0) {
                    finishActivity();
                } else if (postDetail.exitWindowType == 1 &&
                        !followersShown) {
                    showFollowersDialog(postDetail.mFollowers);
                } else if (postDetail.exitWindowType == 2 &&
                        !followDialogShown && !shouldShowFollowPrompt()) {
                    showFollowSingleDialog();
                } else {
                    finishActivity();
                }
            }
        }
    }

    private void finishActivity() {
        // A back press that only collapses an open comment input does not close the screen.
        if (!commentView.collapseInput()) {
            super.onBackPressed();
        }
    }

    private void showFollowSingleDialog() {
        View view =
                LayoutInflater.from(mContext).inflate(R.layout.dialog_follow_single_person, null);
        TextView nick = (TextView) view.findViewById(R.id.tv_nick_label);
        TextView desc = (TextView) view.findViewById(R.id.tv_desc);
        ForumPostUserInfo user = postDetail.mUser;
        // The nick is always shown; talents get their description, or no description line when it
        // is empty, while other users get their life-cycle text.
        if (user != null) {
            nick.setText(user.mNick);
            if (user.isTalent) {
                if (TextUtils.isEmpty(user.mTalentDesc)) {
                    desc.setVisibility(View.GONE);
                } else {
                    desc.setVisibility(View.VISIBLE);
                    desc.setText(user.mTalentDesc);
                }
            } else {
                desc.setText(user.mBabyLifeCycle);
            }

            YBDialog.Builder builder = new YBDialog.Builder(mContext);
            builder.setIconUrl(user.mAvatar)
                    .setOvalIcon()
                    .setCustomView(view)
                    .setPositiveText(R.string.follow_button)
                    .setPositiveListener(new YBDialog.ActionListener() {
                        @Override
                        public void onAction(YBDialog dialog, YBDialogAction action) {
                            followUser(dialog);
                        }
                    })
                    .setCanceledOnTouchOutside(false);
            YBDialog dialog = builder.build();
            // Adjusts the padding of the dialog container two levels above the custom view; it is
            // skipped when that parent is absent.
            ViewGroup swipyLayout = (ViewGroup) ((ViewGroup) view.getParent()).getParent();
            if (swipyLayout != null) {
                swipyLayout.setPadding(0, AndroidUtils.dp2px(4f), 0, AndroidUtils.dp2px(16f));
            }
            dialog.show();
        }
        // Set even when there is no user, so the next back press finishes instead of prompting
        // again.
        followDialogShown = true;
    }

    private void showFollowersDialog(List<Follower> followers) {
        FollowInterestedDialogFragment fragment =
                FollowInterestedDialogFragment.newInstance((ArrayList<Follower>)followers);
        fragment.show(getSupportFragmentManager(), "FollowInterestedDialogFragment");
        followersShown = true;
    }

    private void followUser(final YBDialog dialog) {
        final ForumPostUserInfo user = postDetail.mUser;
        if (user != null) {
            // The loading dialog stays up until onFinish, whether the follow succeeds or fails.
            showLoadingDialog("");
            FollowRequest request = new FollowRequest();
            request.setFollowType(0);
            final int userId = user.mUId;
            request.setFollowedUid(userId);
            request.setCallback(new ResultCallback<FollowResult>() {
                @Override
                public void onSuccess(FollowResult result) {
                    if (isActivityInvalid()) {
                        return;
                    }
                    // On success the new state is broadcast, and exitWindowType is set to 0 so the
                    // next back press closes without prompting; on failure the dialog stays open.
                    if (result.isSuccess()) {
                        EventBus.getDefault().post(new FollowEvent(userId, result.followState));
                        updateFollowState(result.followState);
                        if (postDetail != null) {
                            postDetail.exitWindowType = 0;
                        }
                        dialog.dismiss();
                    } else {
                        ToastUtils.showShortToast(result.mMessage);
                    }
                }

                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onFinish() {
                    dismissLoadingDialog();
                }
            });
            addRequestToQueue(request);
        }
    }

    private boolean shouldShowFollowPrompt() {
        // Recipes and questions have no follow button, so the answer comes from the author's
        // follow type; regular posts read the visible button's state.
        if (postType == 4 || isQuestion) {
            if (postDetail.mUser == null || postDetail.mUser.mFollowType == 1) {
                return false;
            }
            return true;
        } else {
            return followButton.getVisibility() == View.VISIBLE && followButton.getFollowState() == 2;
        }
    }

    private void updateFollowState(int state) {
        // Only regular, non-question posts have a follow button to update.
        if (postType == 1 && !isQuestion) {
            if (followButton.getVisibility() == View.VISIBLE) {
                followButton.setFollowState(state);
            }
        }
    }

    @Override
    public void onFollowStart() {
        showLoadingDialog("");
    }

    @Override
    public void onFollowSuccess() {
        updateFollowState(2);
        // As with the single-follow dialog, a completed follow turns off the exit prompt.
        postDetail.exitWindowType = 0;
    }

    @Override
    public void onFollowFinish() {
        dismissLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back is handled before the null check, so it works while the detail is still loading.
        if (id == R.id.iv_action_back){
            onBackPressed();
            return;
        }
        // Every other action reads postDetail, so they do nothing until the detail has arrived.
        if (postDetail == null){
            return;
        }
        if (id == R.id.iv_action_more) {
            showMoreMenu();
            analyse("帖子详情页_导航栏_菜单按钮");
        } else if (id == R.id.iv_action_fav) {
            // The request asks for the toggled state, while the analytics below read the current
            // value, which changes only after the server confirms.
            favoritePost(ForumViewHelper.toggleIndex(postDetail.mPost.mFavorited), postType);
            Map<String, Object> params = new HashMap<>();
            if (postType == 4) {
                params.put("recipe_id", postDetail.mPost.mPostId);
                if (postDetail.mPost.mFavorited == 1) {
                    analyse("取消收藏食谱_点击", params);
                } else {
                    analyse("收藏食谱按钮_点击", params);
                }
            } else {
                params.put("next_flag", ForumViewHelper.toggleIndex(postDetail.mPost.mFavorited));
                analyse("帖子详情页_收藏", params);
            }
        } else if (id == R.id.toolbar_title || id == R.id.toolbar_sub_title) {
            // These listeners are attached only when the post header and its subtitle exist, so
            // mPostHeader is non-null here.
            Map<String, Object> map = new HashMap<>();
            map.put("group_name", postDetail.mPostHeader.subtitle);
            analyse("帖子上方_群组引导按钮点击", map);
            openRouterUrl(postDetail.mPostHeader.url);
        }
    }
}
