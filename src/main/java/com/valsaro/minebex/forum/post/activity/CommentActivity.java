/*
 * Shows one forum comment (a floor) as a list header with its child replies below, and lets the
 * user like that comment, reply to it or to a child reply, and act on replies through a permission
 * menu. onCreate sets up views and reads the intent, then loadFirstPage fetches page one. A
 * successful result rebinds the header through bindComment and replaces the list. Pull-to-refresh
 * and the adapter's load-more both call loadNextPage, which appends later pages; the two loaders
 * share the request, page and hasMore fields. replyToPost and replyTarget decide which comment id
 * sendComment posts to, and EventBus carries send results in and SelectionEvent notices out
 * between registration in onCreate and unregistration in onDestroy.
 */
package com.valsaro.minebex.forum.post.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.keyboard.util.KeyboardUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.android.widget.VerticallyCenteredImageSpan;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.CommentActionHelper;
import com.valsaro.minebex.forum.post.CommentMenuDialog;
import com.valsaro.minebex.forum.post.LikeAnimationHelper;
import com.valsaro.minebex.forum.post.LikeHelper;
import com.valsaro.minebex.forum.post.adapter.CommentAdapter;
import com.valsaro.minebex.forum.post.adapter.PostImageAdapter;
import com.valsaro.minebex.forum.post.event.SelectionEvent;
import com.valsaro.minebex.forum.post.model.Comment;
import com.valsaro.minebex.forum.post.model.ForumChildCommentListData;
import com.valsaro.minebex.forum.post.model.ForumCommentResult;
import com.valsaro.minebex.forum.post.model.ForumPostDetailData;
import com.valsaro.minebex.forum.post.model.Post;
import com.valsaro.minebex.forum.post.request.ChildCommentListRequest;
import com.valsaro.minebex.forum.post.widget.GridSpacingDecoration;
import com.valsaro.minebex.forum.sendpost.fragment.SendPostDialogFragment;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.forum.utils.ForumViewHelper;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.forum.emojifaces.EmojiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The Router annotation registers this screen under the Forum bundle path shown; its arguments
 * arrive as the intent extras read in initData.
 */
@AnalysePage(pageName = "帖子评论详情页")
@Router(bundleName = "Forum", value = { "bb/forum/post_detail_comment_list" })
public class CommentActivity extends SwipeBackActivity
        implements CommentAdapter.CommentActionListener, CommentActionHelper.DeleteListener {

    // Header comment, set only by bindComment, so it stays null until a first page succeeds;
    // likeClickListener checks for that null.
    private Comment comment;
    private Post post;
    // Id of the floor comment from the "comment_id" extra, default 0; used both to request the
    // child list and as the send target when replying to the floor itself.
    private int commentId;
    // Title text, from the "floor_text" extra and replaced by comment.mFloorInfo when that is
    // non-empty; it is also put into the reply hint when the header is tapped.
    private String floorText;
    // From the "floor" extra, forced to "-1" when missing or empty; passed to every
    // ChildCommentListRequest.
    private String floor;
    // -1 when the "post_id" extra is missing; bindComment fills it from post.mPostId only while it
    // is still -1. It is passed to SendPostDialogFragment with every reply.
    private int postId;
    protected PullToRefreshRecyclerView refreshLayout;
    protected RecyclerView recyclerView;
    protected CommentAdapter adapter;

    private View headerView;
    private ImageView avatarView;
    private ImageView authView;
    private LinearLayout iconLayout;
    private TextView nickView, lifeCycleView, floorInfoView;
    private ImageView tagView;
    private TextView contentView;
    private ImageView likeView;
    private TextView likeCountView;
    private TextView commentCountView;
    private TextView updateView;
    private RecyclerView imageRecyclerView;
    // Toggles the like state of the header comment for likeClickListener.
    private LikeHelper headerPresenter;

    protected EmptyView emptyView;
    // Runs mute, unmute, report, copy and delete actions on child comments and handles their
    // activity results; built in initData with this activity passed in.
    private CommentActionHelper commentPresenter;

    private EditText editText;
    private TextView sendView;
    private View actionContainer;
    // Kept so onDestroy can remove the same listener it added.
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    // Turned false when a "floor_text" extra is given; then onCreateOptionsMenu adds no
    // view-original-post item at all.
    private boolean showOriginalPost = true;
    // Permission list from the latest successful first page; getPermissionItems turns it into the
    // long-press menu.
    private List<ForumPostDetailData.Permission> permissions;
    // Created hidden in onCreateOptionsMenu; updateViewPostMenu makes it visible once a post with
    // an id has been bound.
    private MenuItem viewPostMenuItem;

    // The first three characters are covered by the pen icon span in initViews, so only the text
    // after them shows as words.
    private SpannableString hintText = new SpannableString("pen看帖回复能减肥");

    // True sends to the floor comment (commentId), false sends to replyTarget. Tapping the header
    // sets it true; tapping a child or choosing reply in its menu sets it false.
    private boolean replyToPost = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews runs first so the adapter and header exist; loadFirstPage must come after
        // initData because the request needs floor and commentId.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_child_comment);

        initViews();
        initData();

        // The loading state stays until the first callback hides it, shows the empty text or shows
        // the error view.
        emptyView.showLoading();
        loadFirstPage();

        // Subscribers are called on the main thread (ThreadMode.MAIN), so onEventMainThread can
        // touch views directly.
        EventBus.getDefault().register(this);
    }

    protected void initViews() {
        refreshLayout = (PullToRefreshRecyclerView) findViewById(R.id.auto_load);
        refreshLayout.setKeyboardIngore(true);
        emptyView = (EmptyView) findViewById(R.id.ev_empty);

        recyclerView = refreshLayout.getRefreshableView();
        // Adds 6dp of bottom padding under the last list item.
        recyclerView.setPadding(0, 0, 0, AndroidUtils.dp2px(6));
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(manager);
        // The adapter starts empty; initHeader attaches the header view at the end of initViews.
        adapter = new CommentAdapter(this, new ArrayList<>());
        recyclerView.setAdapter(adapter);

        // A pull here does not reload from page one; it fetches and appends the next page.
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                CommentActivity.this.loadNextPage();
            }
        });

        // Second trigger for paging; both triggers go through loadNextPage, which ignores calls
        // while a request is still running.
        adapter.setLoadMoreListener(new LoadMoreRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public boolean hasMore() {
                // Reads the activity's hasMore field, which the page callbacks keep current.
                return hasMore;
            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });


        // The image span runs from index 0 up to, but not including, index 3.
        hintText.setSpan(
                new VerticallyCenteredImageSpan(this, R.drawable.shequ_ic_release_pen), 0, 3,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        editText = (EditText) findViewById(R.id.et_comment);
        editText.setHint(hintText);
        sendView = (TextView) findViewById(R.id.tv_send);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send target is chosen when the button is pressed, so it follows the last
                // header tap or child selection.
                if (replyToPost) {
                    sendComment(commentId, editText.getText().toString());
                } else {
                    // With no child chosen yet, the id sent is 0.
                    sendComment(replyTarget == null ? 0 : replyTarget.mCommentId,
                            editText.getText().toString());
                }
            }
        });
        actionContainer = findViewById(R.id.rl_action_container);

        keyboardListener = KeyboardUtils.addKeyboardListener(this, new KeyboardUtils.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                // Only expands the input while this activity's window has focus, so a keyboard
                // raised while another window such as a dialog holds focus leaves the bar
                // collapsed.
                if (hasWindowFocus()) {
                    editText.requestFocus();
                    editText.setMaxLines(2);
                    editText.setMinLines(2);
                    actionContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onKeyboardHidden(){
                // On hide, the input shrinks back to one line and the action bar is removed from
                // layout.
                editText.setMaxLines(1);
                editText.setMinLines(1);
                editText.clearFocus();
                actionContainer.setVisibility(View.GONE);
            }

        });

        initHeader();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register call in onCreate; the keyboard listener is
        // removed only if one was added.
        EventBus.getDefault().unregister(this);
        if (keyboardListener != null) {
            KeyboardUtils.removeKeyboardListener(this, keyboardListener);
        }
    }

    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // Missing ids fall back to the defaults given here: 0 for the comment, -1 for the post.
        commentId = HBRouter.getInt(bundle, "comment_id", 0);
        floor = getIntent().getStringExtra("floor");
        // An empty or missing floor is sent to the server as "-1".
        if (TextUtils.isEmpty(floor)) {
            floor = "-1";
        }
        postId = HBRouter.getInt(bundle, "post_id", -1);
        floorText = getIntent().getStringExtra("floor_text");
        // A supplied floor text becomes the title and also disables the view-original-post menu
        // item.
        if (!TextUtils.isEmpty(floorText)) {
            setCenterTitle(floorText);
            showOriginalPost = false;
        } else {
            setCenterTitle("评论");
        }

        commentPresenter = new CommentActionHelper(this);
    }

    private void initHeader() {
        // Inflated with the RecyclerView as parent but not attached, so the layout params fit the
        // list; the adapter shows it as the header.
        headerView = LayoutInflater.from(this)
                .inflate(R.layout.layout_activity_child_comment, recyclerView, false);
        avatarView = (ImageView) headerView.findViewById(R.id.iv_avatar);
        authView = (ImageView) headerView.findViewById(R.id.iv_auth);
        iconLayout = (LinearLayout) headerView.findViewById(R.id.ll_icon_layout);
        nickView = (TextView) headerView.findViewById(R.id.tv_nick);
        lifeCycleView = (TextView) headerView.findViewById(R.id.tv_life_cycle);

        updateView = (TextView) headerView.findViewById(R.id.tv_update);
        contentView = (TextView) headerView.findViewById(R.id.tv_content);
        likeView = (ImageView) headerView.findViewById(R.id.iv_like);
        likeCountView = (TextView) headerView.findViewById(R.id.tv_like_count);
        // The like icon and the count each carry references to both views, so likeClickListener
        // finds the pair whichever one was tapped.
        likeView.setTag(R.id.tag_second, likeView);
        likeView.setTag(R.id.tag_third, likeCountView);
        likeCountView.setTag(R.id.tag_second, likeView);
        likeCountView.setTag(R.id.tag_third, likeCountView);

        commentCountView = (TextView) headerView.findViewById(R.id.tv_comment_count);
        tagView = (ImageView) headerView.findViewById(R.id.iv_tag);
        imageRecyclerView = (RecyclerView) headerView.findViewById(R.id.rv_img);
        floorInfoView = (TextView) headerView.findViewById(R.id.tv_floor_info);

        headerPresenter = new LikeHelper(1);
        adapter.setHeaderView(headerView);
    }

    private void updateViewPostMenu() {
        // The item is shown only when original-post viewing is allowed, a post with an id is bound
        // and the menu item already exists.
        if (showOriginalPost && post != null && !TextUtils.isEmpty(post.mPostId)
                && viewPostMenuItem != null) {
            viewPostMenuItem.setVisible(true);
        }
    }

    /**
     * 绑定楼层评论数据
     */
    public void bindComment(final Comment comment, Post post) {
        // Called after every successful first page, so all header views and click listeners are
        // reset on each reload.
        this.comment = comment;
        this.post = post;
        if (!TextUtils.isEmpty(comment.mFloorInfo)) {
            this.floorText = comment.mFloorInfo;
            setCenterTitle(floorText);
        }

        // Fills postId from the bound post only when no "post_id" extra was given.
        if (postId == -1 && post != null && !TextUtils.isEmpty(post.mPostId)) {
            postId = Integer.valueOf(post.mPostId);
        }

        // 头像
        ImageLoader.with(mContext).load(comment.mAvatar).placeholder(R.drawable.shequ_img_avatar)
                .into(avatarView);
        // The auth badge shows only for comments flagged isTalent.
        if (comment.isTalent) {
            authView.setVisibility(View.VISIBLE);
        } else {
            authView.setVisibility(View.GONE);
        }

        lifeCycleView.setText(comment.mLifeCycle);

        // At most two labels: a post-owner label first, then either group owner or vice owner,
        // with group owner taking precedence. A post owner who is also group owner gets two
        // labels.
        List<ForumViewHelper.TagItem> tagItems = new ArrayList<>();
        if (comment.mIsPostOwner == 1) {
            ForumViewHelper.TagItem tagItem = new ForumViewHelper.TagItem();
            tagItem.text = "楼主";
            int color = ContextCompat.getColor(mContext, R.color.bg_red);
            tagItem.textColor = Color.WHITE;
            tagItem.fillColor = color;
            tagItem.strokeColor = color;
            tagItems.add(tagItem);
        }
        if (tagItems.size() < 2) {
            if (comment.mIsGroupOwner == 1) {
                ForumViewHelper.TagItem tagItem = new ForumViewHelper.TagItem();
                tagItem.text = "群主";
                tagItem.strokeColor = Color.parseColor("#fda43e");
                tagItem.textColor = Color.WHITE;
                tagItem.fillColor = tagItem.strokeColor;
                tagItems.add(tagItem);

            } else if (comment.mIsGroupViceOwner == 1) {
                ForumViewHelper.TagItem tagItem = new ForumViewHelper.TagItem();
                tagItem.text = "副群主";
                tagItem.strokeColor = Color.parseColor("#89d630");
                tagItem.textColor = Color.WHITE;
                tagItem.fillColor = tagItem.strokeColor;
                tagItems.add(tagItem);
            }
        }
        ForumViewHelper.renderTagLabels(iconLayout, tagItems);

        // With any label shown, the nickname is cut to 8 characters by ForumViewHelper to leave
        // room; without labels it is shown in full.
        if (!tagItems.isEmpty()) {
            ForumViewHelper.setTruncatedText(nickView, comment.mNick, 8);
        } else {
            nickView.setText(comment.mNick);
        }
        // Avatar and nickname open the same user page and send the same analytics event with the
        // uid.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForumNavigator.openUserMain(mContext, String.valueOf(comment.mUid));
                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("uid", comment.mUid);
                analyse(getPageName() + "评论_用户昵称与头像", eventMap);
            }
        });
        nickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForumNavigator.openUserMain(mContext, String.valueOf(comment.mUid));
                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("uid", comment.mUid);
                analyse(getPageName() + "评论_用户昵称与头像", eventMap);
            }
        });

        // Comments whose mLegendary equals Comment.LEGENDERY show the tag image instead of the
        // floor text.
        if (comment.mLegendary == Comment.LEGENDERY) {
            //楼层标签
            tagView.setVisibility(View.VISIBLE);
            floorInfoView.setVisibility(View.GONE);
        } else {
            tagView.setVisibility(View.GONE);
            floorInfoView.setVisibility(View.VISIBLE);
            floorInfoView.setText(comment.mFloorInfo);

            // These two floor names get a highlight colour; all other floor texts use the normal
            // grey text colour.
            if ("板凳".equals(comment.mFloorInfo) || "沙发".equals(comment.mFloorInfo)) {
                floorInfoView.setTextColor(Color.parseColor("#62c6e5"));
            } else {
                floorInfoView.setTextColor(
                        ContextCompat.getColor(mContext, R.color.text_main_99));
            }

        }

        // 评论的内容
        EmojiHelper.setEmojiText(mContext, comment.mContent, contentView,
                comment.getExpressionMap());

        // 发布时间
        updateView.setText(comment.mCreateAt);

        // 评论数量
        commentCountView.setText(comment.mChildrencount);

        // 图片
        if (imageRecyclerView.getLayoutManager() == null) {
            imageRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
            imageRecyclerView.addItemDecoration(
                    new GridSpacingDecoration(AndroidUtils.dp2px(3), AndroidUtils.dp2px(3)));
        }
        // A new adapter is built on each bind, so the grid always shows the current comment's
        // images.
        final PostImageAdapter imageAdapter = new PostImageAdapter(mContext, comment.mImgs);
        imageRecyclerView.setAdapter(imageAdapter);

        imageAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    int location[] = new int[2];
                    view.getLocationOnScreen(location);
                    // Implicit display intent limited to this app's package; the extras pass the
                    // tapped thumbnail's screen position and size for the opening animation, plus
                    // the image index and all image paths.
                    Intent intent = new Intent("com.valsaro.android.action.display");
                    intent.setPackage(mContext.getPackageName());
                    intent.putExtra("com.valsaro.android.thumb_left", location[0]);
                    intent.putExtra("com.valsaro.android.thumb_top", location[1]);
                    intent.putExtra("com.valsaro.android.thumb_width", view.getWidth());
                    intent.putExtra("com.valsaro.android.thumb_height", view.getHeight());
                    intent.putExtra("com.valsaro.android.hasAnim", true);
                    intent.putExtra("image_display_show_save", true);
                    intent.putExtra("com.valsaro.android.InputIndex", position);
                    intent.putStringArrayListExtra("com.valsaro.android.InputPaths",
                            (ArrayList<String>) comment.mImgs);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    // Any exception here, such as from the ArrayList cast or no activity matching
                    // the action, is caught and only printed.
                    e.printStackTrace();
                }

            }
        });

        // Both like views share one listener; only likeView gets the comment as its first tag.
        likeView.setOnClickListener(likeClickListener);
        if (comment.isLike()) {
            likeView.setImageResource(R.drawable.shequ_ic_zs_yizhan);
        } else {
            likeView.setImageResource(R.drawable.shequ_ic_zs_zhan);
        }
        likeView.setTag(R.id.tag_first, comment);

        likeCountView.setOnClickListener(likeClickListener);

        // An empty like-count string sets the count to "0" but keeps it INVISIBLE, so its space in
        // the layout is kept.
        if (!TextUtils.isEmpty(comment.getLikeCountStr())) {
            likeCountView.setVisibility(View.VISIBLE);
            likeCountView.setText(comment.getLikeCountStr());
        } else {
            likeCountView.setText("0");
            likeCountView.setVisibility(View.INVISIBLE);
        }

        // Tapping the header switches replies back to the floor comment. With floor text "F3" and
        // nick "N", the hint becomes "回复 F3 N:"; existing input text is not cleared.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setHint("回复 " + (TextUtils.isEmpty(floorText) ? "" : floorText + " ") + comment.mNick + ":");
                KeyboardUtils.showKeyboard(editText);
                analyse("帖子评论详情页_评论_回复");
                replyToPost = true;
            }
        });

        updateViewPostMenu();
    }

    // Shared by the header's like icon and like count, so a tap on either toggles the like of the
    // header comment.
    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (comment != null) {
                Map<String, Object> eventMap = new HashMap<>();
                // next_flag records the state the tap moves to: 1 when the comment is not yet
                // liked.
                eventMap.put("next_flag", comment.isLike() ? 0 : 1);
                analyse(getPageName() + "评论_点赞", eventMap);

                // The two views come from the tags set in initHeader, so both update whichever was
                // tapped.
                final ImageView likeIcon = (ImageView) v.getTag(R.id.tag_second);
                final TextView likeCount = (TextView) v.getTag(R.id.tag_third);
                if (likeIcon != null && likeCount != null) {
                    headerPresenter.toggleLike(mContext, comment,
                            new LikeHelper.LikeListener() {
                                @Override
                                public void onLikeChanged(LikeHelper.Likeable likeable) {
                                    likeCount.setVisibility(View.VISIBLE);

                                    // When the helper's count string is empty, the integer count
                                    // is shown instead, so the count never stays blank after a
                                    // toggle.
                                    if (!ForumViewHelper.setTextIfNotEmpty(
                                            likeable.getLikeCountStr(), likeCount)) {
                                        likeCount.setText(
                                                String.valueOf(likeable.getLikeCountInt()));
                                    }
                                    if (likeable.isLike()) {
                                        likeIcon.setImageResource(R.drawable.shequ_ic_zs_yizhan);
                                        LikeAnimationHelper.playBounceAnimation(likeIcon);
                                        // Broadcasts the new like state with the header comment's
                                        // id so other screens can update their copy.
                                        EventBus.getDefault().post(
                                                new SelectionEvent(1,
                                                        true,
                                                        comment.mCommentId));
                                    } else {
                                        likeIcon.setImageResource(R.drawable.shequ_ic_zs_zhan);
                                        EventBus.getDefault().post(
                                                new SelectionEvent(1,
                                                        false,
                                                        comment.mCommentId));
                                    }
                                }
                            });
                }
            }
        }
    };



    /**
     * 发回复部分评论
     */
    public void sendComment(final int sendId, String content) {
        // The analytics event is sent before the login check, so every press is counted.
        analyse("帖子评论详情页_回复工具栏_发布");
        // When checkLogin returns false, nothing more happens here.
        if (ForumNavigator.checkLogin(this)) {
            // Blank or whitespace-only input is rejected. The length limits of 2 and 512 are
            // checked on the untrimmed text, so " a" (length 2) passes.
            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                ToastUtils.showShortToast("还没有输入内容哦");
            } else if (content.length() < 2) {
                ToastUtils.showShortToast(
                        mContext.getString(R.string.comment_min_len,
                                2));
            } else if (content.length() > 512) {
                ToastUtils.showShortToast(
                        mContext.getString(R.string.comment_max_len,
                                512));
            } else {
                // The dialog fragment does the actual sending; its outcome comes back as the
                // ForumCommentResult event handled below.
                SendPostDialogFragment fragment = SendPostDialogFragment.newCommentInstance(sendId,
                        postId, content, null);
                fragment.show(getSupportFragmentManager(), "SendPostDialogFragment");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ForumCommentResult result) {
        loadFirstPage();
        editText.getText().clear();
        EventBus.getDefault().post(new SelectionEvent(true, 0, commentId));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 here is the one matched by case 1 in onOptionsItemSelected.
        if (showOriginalPost) {
            viewPostMenuItem = menu.add(Menu.NONE, 1, Menu.NONE, "查看原帖");
            viewPostMenuItem.setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
            viewPostMenuItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case 1:
                if (post != null) {
                    // Type 3 posts with an activity id open the promotion page; all others open
                    // the post detail page. This screen then closes.
                    if (AndroidUtils.parseInt(post.mType) == 3
                            && !TextUtils.isEmpty(post.mActivityId)) {
                        ForumNavigator.openPromotionDetail(this, post.mPostId, post.mActivityId);
                    } else {
                        ForumNavigator.openPostDetail(this, AndroidUtils.parseInt(post.mType),
                                post.mPostId);
                    }
                    finish();
                } else {
                    // Without a bound post, only a toast is shown and the screen stays open.
                    ToastUtils.showShortToast("数据异常");
                }
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the normal back handling closes the screen.
        KeyboardUtils.hideKeyboard(editText);
        super.onBackPressed();
    }

    // Child comment to reply to, set by onCommentClick or the menu's reply action and read by the
    // send button when replyToPost is false.
    Comment replyTarget;

    @Override
    public void onCommentClick(Comment childComment) {
        // Unlike a header tap, choosing a child clears any text already typed.
        replyTarget = childComment;
        editText.getText().clear();
        editText.setHint("回复 " + childComment.mNick + ":");
        KeyboardUtils.showKeyboard(editText);
        replyToPost = false;
    }

    @Override
    public void onCommentLongClick(Comment childComment) {
        showPermissionMenu(childComment);
    }

    // Only permissions whose isValuable is true become menu entries; a null list gives an empty
    // menu.
    public List<CommentMenuDialog.MenuItem> getPermissionItems() {
        List<CommentMenuDialog.MenuItem> items = new ArrayList<>();
        if (permissions != null) {
            for (ForumPostDetailData.Permission item : permissions) {
                if (item.isValuable()) {
                    CommentMenuDialog.MenuItem menuItem = new CommentMenuDialog.MenuItem();
                    menuItem.text = item.mText;
                    menuItem.key = item.mId;
                    items.add(menuItem);
                }
            }
        }
        return items;
    }

    // The session cache in muteStates, keyed by the uid as a string, overrides the server's isMute
    // flag, so a mute done on this screen is reflected. Mute filtering runs only when the comment
    // has a user.
    public void showPermissionMenu(final Comment comment) {
        List<CommentMenuDialog.MenuItem> items = this.getPermissionItems();
        if (comment.mUser != null) {
            String uId = String.valueOf(comment.mUid);
            //初始化禁言状态
            boolean muted = comment.mUser.isMute();
            if (commentPresenter.muteStates.containsKey(uId)) {
                muted = commentPresenter.muteStates.get(uId);
            }
            items = commentPresenter.filterMuteOptions(items, muted);
        }

        // With no entries left, no dialog is shown.
        if (!items.isEmpty()) {
            CommentMenuDialog menuDialog = new CommentMenuDialog(this, items,
                    new CommentMenuDialog.ItemSelectListener() {
                        @Override
                        public void onItemSelected(final CommentMenuDialog.MenuItem item) {
                            // Each menu key maps to one action; unknown keys do nothing.
                            switch (item.key) {
                                case "can_unmute":
                                    commentPresenter.unmuteComment(comment);
                                    break;
                                case "can_report":
                                    commentPresenter.reportComment(comment);
                                    break;
                                case "can_copy":
                                    commentPresenter.copyComment(comment);
                                    break;
                                case "can_delete":
                                    // Request code 10 pairs with case 10 in onActivityResult,
                                    // which passes the result to onReportResult.
                                    commentPresenter.showReportDialog(comment, 10);
                                    break;
                                case "can_mute":
                                    // Request code 8 pairs with case 8 in onActivityResult, which
                                    // passes the result to onMuteResult.
                                    commentPresenter.showMuteDialog(comment, 8);
                                    break;
                                case "can_reply":
                                    // The reply setup is posted to run on a later turn of the main
                                    // loop, after the item-selection callback has returned.
                                    new Handler().post(new Runnable() {
                                        public void run() {
                                            replyTarget = comment;
                                            editText.getText().clear();
                                            editText.setHint("回复 " + comment.mNick + ":");
                                            KeyboardUtils.showKeyboard(editText);
                                            replyToPost = false;
                                        }
                                    });
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
            menuDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, and other request codes, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    commentPresenter.onReportResult(data);
                    break;
                case 8:
                    commentPresenter.onMuteResult(data);
                    break;
            }
        }
    }

    @Override
    public void onCommentDeleted(int floor) {
        EventBus.getDefault().post(new SelectionEvent(false, 0, floor));
        loadFirstPage();
    }

    // One request slot serves both loaders: a new request starts only when none exists or the last
    // one has finished, so calls made while a request is in flight are dropped.
    private ChildCommentListRequest request;
    private boolean hasMore = true;
    // Next page to fetch. Page one sets it to 1 and then 2; each non-empty later page adds one
    // more.
    private int page = 1;

    private void loadFirstPage() {
        if (request == null || request.isFinished()) {
            page = 1;
            request = new ChildCommentListRequest(floor, commentId);
            request.setPage(page);
            request.setRequestListener(new ResultCallback<ForumChildCommentListData>() {
                @Override
                public void onSuccess(ForumChildCommentListData result) {
                    // A server-side failure shows the server message and closes the screen.
                    if (result.mSuccess) {
                        permissions = result.mPermissions;
                        // The header is bound only when the result has both a comment and a post;
                        // otherwise the empty text is shown.
                        if (result.comment != null && result.mPost != null) {
                            bindComment(result.comment, result.mPost);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.showEmptyText(R.string.load_empty, -1);
                        }
                        // Incremented even when the list is empty, so a later loadNextPage asks
                        // for page 2.
                        page++;
                        if (result.getList() != null && !result.getList().isEmpty()) {
                            hasMore = true;
                            // Page one replaces whatever the list held, for example after a send
                            // or delete.
                            adapter.getItems().clear();
                            adapter.getItems().addAll(result.getList());
                            adapter.notifyDataSetChanged();
                        } else {
                            hasMore = false;
                            // No child replies: the list is cleared and paging stops.
                            adapter.clearItems();
                        }
                    } else {
                        ToastUtils.showShortToast(result.mMessage);
                        finish();
                    }
                }

                @Override
                public void onError(Exception e) {
                    // The error view's retry starts page one again.
                    emptyView.showError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadFirstPage();
                        }
                    });
                }

                @Override
                public void onFinish() {
                    // Runs after success or error, so the pull indicator always stops.
                    refreshLayout.onRefreshComplete();
                }
            });
            addRequestToQueue(request);
        }
    }

    private void loadNextPage() {
        if (request == null || request.isFinished()) {
            // Uses the current page: after page one, page is 2; a non-empty result makes it 3,
            // while an empty one leaves it and sets hasMore false.
            request = new ChildCommentListRequest(floor, commentId);
            request.setPage(page);
            request.setRequestListener(new ResultCallback<ForumChildCommentListData>() {
                @Override
                public void onSuccess(ForumChildCommentListData result) {
                    // The adapter is told the load ended before the success flag is checked, so it
                    // is told even when the server reports failure.
                    adapter.onLoadSuccess();
                    if (result.mSuccess) {
                        if (result.getList() != null && !result.getList().isEmpty()) {
                            page++;
                            hasMore = true;
                            adapter.addItems(result.getList());
                        } else {
                            hasMore = false;
                        }
                    } else {
                        // A failed later page shows the server message but keeps the screen and
                        // the items already loaded.
                        ToastUtils.showShortToast(result.mMessage);
                    }
                }

                @Override
                public void onError(Exception e) {
                    // Network errors on later pages are passed to the adapter and do not change
                    // page or hasMore.
                    adapter.onLoadFailed();
                }

                @Override
                public void onFinish() {
                    // Stops the pull indicator after every outcome of a next-page load.
                    refreshLayout.onRefreshComplete();
                }
            });
            addRequestToQueue(request);
        }
    }

}
