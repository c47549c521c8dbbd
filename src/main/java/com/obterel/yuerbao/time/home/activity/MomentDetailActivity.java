/*
 * Shows one moment with its comments and likes, and lets the user comment, reply, like, share,
 * edit or delete it. Loading goes through a PostServiceConnector to MomentPostManager.getMoment,
 * after which renderMoment fills the adapter with a timeline header at index 0, the moment at
 * index 1 and, when there are no comments, a placeholder object after them. Comment and like
 * requests update mEntry in place in their callbacks and post a MomentItemEvent, which this
 * activity's own subscriber receives and writes back into adapter slot 1. The bottom bar switches
 * between the like/share pad and the comment input row, driven by keyboard callbacks,
 * showCommentInput and hideCommentInput.
 */
package com.obterel.yuerbao.time.home.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.model.Baby;
import com.obterel.yuerbao.keyboard.util.EmojiPanelBinder;
import com.obterel.yuerbao.keyboard.util.KeyboardUtils;
import com.obterel.yuerbao.keyboard.widget.SwitchPanelLinearLayout;
import com.obterel.yuerbao.time.edit.activity.MomentEditActivity;
import com.obterel.yuerbao.time.emojifaces.EmojiClickListener;
import com.obterel.yuerbao.time.emojifaces.EmojiItem;
import com.obterel.yuerbao.time.emojifaces.EmojiPageLayout;
import com.obterel.yuerbao.time.emojifaces.EmojiUtils;
import com.obterel.yuerbao.time.home.adapter.MomentDetailAdapter;
import com.obterel.yuerbao.time.home.dialog.MomentSendCommentGuideDialog;
import com.obterel.yuerbao.time.home.fragment.TimeAbsHomeFragment;
import com.obterel.yuerbao.time.home.model.AddOrCancelLikeResult;
import com.obterel.yuerbao.time.home.model.Comment;
import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.home.model.SendCommentResult;
import com.obterel.yuerbao.time.home.model.TimelineItem;
import com.obterel.yuerbao.time.home.request.AddOrCancelLikeRequest;
import com.obterel.yuerbao.time.home.request.CommentRequest;
import com.obterel.yuerbao.time.post.db.ResultCallback;
import com.obterel.yuerbao.time.post.event.MomentItemEvent;
import com.obterel.yuerbao.time.post.event.MomentListEvent;
import com.obterel.yuerbao.time.post.helper.PostServiceConnector;
import com.obterel.yuerbao.time.post.service.MomentPostManager;
import com.obterel.yuerbao.time.utils.MomentShareHelper;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.growth.activity.EditWeightAndHeightActivity;
import com.obterel.yuerbao.utils.ShareActionApi;
import com.obterel.yuerbao.utils.ViewHelper;
import com.obterel.yuerbao.widget.FixedScrollerLinearLayoutManager;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.net.RequestCallback;
import com.valsaro.android.share.event.ShareCancelEvent;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.DateUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.TimeUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageUrlConstants;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 记录详情
 */

@Router(bundleName = "Tool", value = {"yb/tool/feed_detail"}, login = true)
@AnalysePage(pageName = "feed详情页")
public class MomentDetailActivity extends SwipeBackActivity implements View.OnClickListener, EmojiClickListener {

    private static String menuOfEdit = "menu_of_edit";
    private static String menuOfDelete = "menu_of_delete";

    private RecyclerView mRecyclerView;

    // 键盘监听的全局监听器，destroy时需要主动清除
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardLayoutListener;

    // 记录详情
    private Moment mEntry;
    // Read once in onCreate and used by the reply scroll formula in bindCommentListener.
    private int mScreenHeight;
    // Starts from the stored value in KeyboardUtils and is replaced with the measured height each
    // time the keyboard opens, so the reply scroll and the emoji panel size follow the real
    // keyboard.
    private int mKeyboardHeight;

    // mKeyboardRoot is the input row and mSwitchPadLayout the like/share pad; at rest exactly one
    // of them is VISIBLE, and hideCommentInput and showCommentInput swap them.
    private View mKeyboardRoot, mCommentRoot, mSwitchPadLayout;


    private SwitchPanelLinearLayout mInputPanel;

    // 副标题，发送按钮，点赞数，表情图标
    private TextView mSubtitle, mSendBtn, mLikeTextView, mEmojiTextView;
    // 评论输入框
    private EditText mCommentInput;

    // emoji 表情面板
    private EmojiPageLayout mEmojiPageLayout;

    // 消息分享
    private View mShareButton;
    // emoji 图标
    private ImageView mSwitchEmojiIcon;
    private View mDeleteButton;
    // 消息详情的评论
    private Comment mMomentComment;
    // Holds a flat list: a TimelineItem at index 0, the Moment at index 1, and then either comment
    // rows or the empty-comments placeholder; the event handlers write to indexes 0 and 1
    // directly, so that order must hold.
    private MomentDetailAdapter mAdapter;
    // Rebuilt by every loadMoment call; confirmDelete reuses it, so deletion relies on a load
    // having run first.
    private PostServiceConnector mPostHelper;
    private LinearLayoutManager mLayoutManager;

    private String mMomentId;
    // Kept so likeMoment can see whether a like request is still in flight and drop repeated taps.
    private AddOrCancelLikeRequest mLikeRequest;
    // 评论添加标记
    private boolean mCommentAdded;
    private ImageView mCommentAvatar;
    private ImageView mBabyAvatar;
    private TextView mLikeGuideTv;
    private View mLikeGuideRl;
    // Identity marker only: the adapter finds and removes it by reference, so the same instance
    // must be kept while it is in the list.
    private Object mEmptyCommentsPlaceHolder;
    // Holds the value the adapter passes with a reply request; the scroll formula subtracts it
    // from the screen height as if it were a pixel offset.
    private int position;
    // 加载时是否显示加载框
    private boolean mShowLoading = true;
    // Runs forever once started, so it has to be cancelled on destroy and when the user likes.
    private ObjectAnimator mLikeGuideAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ToolResources.LayoutRes.time_activity_moment_detail);

        // Read before the views are bound because the reply scroll arithmetic needs it.
        mScreenHeight = AndroidUtils.getScreenHeight(mContext);

        mMomentId = getIntent().getStringExtra("moment_id");

        mRecyclerView = (RecyclerView) findViewById(ToolResources.IdRes.rv_time_record_detail);
        mSubtitle = (TextView) findViewById(ToolResources.IdRes.toolbar_sub_title);
        mInputPanel = (SwitchPanelLinearLayout) findViewById(ToolResources.IdRes.sl_emoji_container);

        mSendBtn = (TextView) findViewById(ToolResources.IdRes.tv_comment_view_send);
        mShareButton = findViewById(ToolResources.IdRes.iv_time_share_icon);
        mSwitchEmojiIcon = (ImageView) findViewById(ToolResources.IdRes.iv_show_emoji);
        mSwitchPadLayout = findViewById(ToolResources.IdRes.ll_like_and_share);
        mKeyboardRoot = findViewById(ToolResources.IdRes.ll_send_and_emoji);
        mCommentInput = (EditText) findViewById(ToolResources.IdRes.et_comment_edit);
        mLikeTextView = (TextView) findViewById(ToolResources.IdRes.tv_time_moment_like);
        mEmojiPageLayout = (EmojiPageLayout) findViewById(ToolResources.IdRes.native_emoji_container);

        mDeleteButton = findViewById(ToolResources.IdRes.iv_delete);
        mEmojiTextView = (TextView) findViewById(ToolResources.IdRes.tv_emoji_icon);
        mCommentRoot = findViewById(ToolResources.IdRes.ll_comment_view);

        mLikeGuideRl = findViewById(ToolResources.IdRes.fl_moment_details_like_guide_anim);
        mBabyAvatar = (ImageView) findViewById(ToolResources.IdRes.iv_moment_detail_baby_avatar);
        mLikeGuideTv = (TextView) findViewById(ToolResources.IdRes.tv_moment_details_like_guide);

        mCommentAvatar = (ImageView) findViewById(ToolResources.IdRes.iv_time_comment_avatar);
        // Loads the signed-in user's avatar next to the input, so getUserInfo is expected to
        // return a user here, as the router requires login for this page.
        ImageLoader.with(this).load(AccountManager.getInstance().getUserInfo().mAvatar).asCircle().into(mCommentAvatar);

        mSendBtn.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);


        mShareButton.setOnClickListener(this);
        mLikeTextView.setOnClickListener(this);
        mEmojiPageLayout.setmEmojiClickListener(this);
        mEmojiPageLayout.setmEmojiClickListener(this);

        mLayoutManager = new FixedScrollerLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mKeyboardHeight = KeyboardUtils.getKeyboardHeight(this);
        mAdapter = new MomentDetailAdapter(this);
        // The adapter is attached before checkMomentId, because loading may start at once and
        // renderMoment fills this adapter.
        mRecyclerView.setAdapter(mAdapter);
        // With no moment id the activity shows a toast and finishes here; the lines below still
        // run, which is why onDestroy checks each listener before removing it.
        checkMomentId();

        // Subscribes to MomentItemEvent, MomentListEvent and ShareCancelEvent; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        bindCommentListener();

        setupKeyboard();
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 手指抬起时收起评论框
                    hideCommentInput();
                }
                // Returning false lets the RecyclerView go on scrolling and handling clicks after
                // the input is collapsed.
                return false;
            }
        });
        // 监听发送按钮的点击
        mCommentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handle = false;
                // The IME send key takes the same path as the send button, through submitComment.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    submitComment();
                    handle = true;
                }
                return handle;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Called again after renderMoment's invalidateOptionsMenu, so the more-menu appears only
        // once a moment is loaded.
        boolean ret = false;
        menu.clear();
        // A moment with dbType 2 never gets the more-menu, nor does one whose isCanDelete is
        // false; only the remaining case adds item id 1, which onOptionsItemSelected maps to
        // showActionMenu.
        if (mEntry != null && mEntry.getDbType() != 2) {
            if (!mEntry.isCanDelete()) {
                ret = super.onCreateOptionsMenu(menu);
            } else {
                menu.add(0, 1, 0, ToolResources.StringRes.more_menu).setIcon(ToolResources.Drawable2.shequ_ic_more).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                ret = true;
            }
        } else {
            ret = super.onCreateOptionsMenu(menu);
        }
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // Id 1 is the only item added in onCreateOptionsMenu.
        if (item.getItemId() == 1) {
            showActionMenu();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the post service binding held since the last loadMoment.
        if (mPostHelper != null) {
            mPostHelper.release();
        }
        if (mLikeGuideAnimator != null) {
            mLikeGuideAnimator.cancel();
        }
        if (mKeyboardLayoutListener != null) {
            // The listener lives on the global layout tree, so it must be removed by hand or it
            // keeps this activity reachable after destroy.
            KeyboardUtils.removeKeyboardListener(this, mKeyboardLayoutListener);
        }
        EventBus.getDefault().unregister(this);
    }

    // Rebuilds the emoji pages when the requested panel height has changed or no emojis are bound
    // yet; otherwise it leaves everything alone.
    private void resizeEmojiPanel(int height) {
        if (mInputPanel.getLayoutParams().height != height ||
                CollectionUtils.isEmpty(mEmojiPageLayout.getEmojis()))
        {
            mInputPanel.getLayoutParams().height = height;
            mInputPanel.requestLayout();
            int screenWidth = AndroidUtils.getScreenWidth(this);
            // Columns fit across the width after 40 px of margin; for example a 1080 px screen
            // with 100 px icons gives (1080 - 40) / 100 = 10 per row.
            int onePageEmojiCount = (screenWidth - 40) / EmojiPageLayout.emojiIconSize;
            // Rows fit in the panel after the 40 dp tab strip and 40 px of margin; for a panel of
            // 800 px at density 3 this is (800 - 120 - 40) / 100 = 6 rows, so bindEmojis gets 10
            // columns and 6 × 10 = 60 emojis per page.
            int emojiPageRowCount = (height - AndroidUtils.dp2px(40.0F) - 40) / EmojiPageLayout.emojiIconSize;
            // Sets the emoji tab label from a fixed code point.
            mEmojiTextView.setText(EmojiUtils.codePointToString(128526));
            mEmojiPageLayout.bindEmojis(onePageEmojiCount, emojiPageRowCount*onePageEmojiCount);
        }
    }

    private void setupKeyboard() {
        mKeyboardLayoutListener = KeyboardUtils.attach(this, mInputPanel, new KeyboardUtils.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                // Saves the measured height before showCommentInput and the panel resize use it.
                mKeyboardHeight = keyboardHeight;
                showCommentInput();
                mSwitchEmojiIcon.setImageResource(ToolResources.Drawable2.social_ic_release_face);
                // Uses the panel's laid-out height if it has one, else the keyboard height, so the
                // emoji panel opens at the same height as the keyboard it replaces.
                resizeEmojiPanel(mInputPanel.getHeight() <= 0 ? mKeyboardHeight : mInputPanel.getHeight());
            }

            @Override
            public void onKeyboardHidden() {
                mSwitchEmojiIcon.setImageResource(ToolResources.Drawable2.shequ_ic_release_keyboard);
                // 表情面板未显示时收起评论框
                if(mInputPanel.getVisibility() != View.VISIBLE) {
                    hideCommentInput();
                }
            }
        });
        // Wires the emoji icon to toggle between keyboard and panel for this input.
        EmojiPanelBinder.bind(mInputPanel, mSwitchEmojiIcon, mCommentInput);
    }

    private void bindCommentListener() {
        mAdapter.setCommentActionListener(new MomentDetailAdapter.CommentActionListener() {
            @Override
            public void onReplyRequested(Comment comment, int position) {
                // 记录评论的暂时内容，发送评论的时候携带
                mMomentComment = comment;
                MomentDetailActivity.this.position = position;
                // 弹出键盘
                KeyboardUtils.showKeyboard(mCommentInput);
                // Worked example: screen 1920, position 1200, keyboard 800, bar height 120 gives
                // -(1920 - 1200 - 800 - 120) = 200, so the list scrolls 200 px down and the tapped
                // comment sits above the keyboard and input bar.
                final int scrollInterval = -(mScreenHeight  - MomentDetailActivity.this.position - mKeyboardHeight - mCommentRoot.getHeight());
                // Waits 200 ms so the keyboard has begun to open before the list is scrolled.
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.scrollBy(0, scrollInterval);
                    }
                }, 200);
                // A non-zero parent id marks a reply, so the hint names the nick that will be
                // replied to.
                if (comment.mParentId != 0) {
                    mCommentInput.setHint("回复 " + comment.mParentCommentNick);
                } else {
                    // 恢复评论框原来的提示语
                    updateCommentHint();
                }

            }

            @Override
            public boolean isBlocked() {
                // Lets the adapter skip its own click action when the tap only collapsed an open
                // input.
                return hideCommentInput();
            }
        });
    }

    private void sendComment(Comment comment) {

        // Copies the template into a new Comment, because hideCommentInput below sets
        // mMomentComment to null, and the callback needs a stable object to add to the list.
        final Comment reply = new Comment(comment.mParentId, comment.mCurrentCommentPersonNick,
                comment.mParentCommentNick, comment.mUid, comment.mOriCommentContent);
        CommentRequest commentRequest = new CommentRequest(1);
        commentRequest.setMomentId(mMomentId).setParentId(reply.mParentId).setContent(reply.mOriCommentContent);
        commentRequest.setCallback(new RequestCallback<SendCommentResult>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(SendCommentResult sendCommentResult) {
                // The request can finish after the page is closed, so the callback stops before
                // touching views.
                if (AndroidUtils.isActivityDestroyed(MomentDetailActivity.this)) {
                    return;
                }
                if (sendCommentResult.isSuccess()) {
                    // Stores the id the server gave the new comment before it is appended to the
                    // local list.
                    reply.mCommentId = sendCommentResult.mNewCommentID;
                    if (mEntry != null) {
                        if (mEntry.getComments() == null) {
                            mEntry.setComments(new ArrayList<Comment>(0));
                        }
                        mEntry.getComments().add(reply);
                        // Marks the next MomentItemEvent, which this activity also receives, as
                        // one that needs only a partial row refresh.
                        mCommentAdded = true;
                        EventBus.getDefault().post(new MomentItemEvent(mEntry));
                        // The stored time makes onBackPressed stop offering the comment guide
                        // dialog.
                        PreferenceUtils.putLong(MomentDetailActivity.this, "moment_send_comment_time", System.currentTimeMillis());
                        if (sendCommentResult.mNeedPop)
                            TimeAbsHomeFragment.showCompleteInfoDialog(sendCommentResult.mHintText, sendCommentResult.mTarget, MomentDetailActivity.this);
                    }
                } else {
                    ToastUtils.showShortToast(sendCommentResult.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
        // The input is collapsed right after queueing, not after the reply, so the bar closes at
        // once whatever the result.
        addRequestToQueue(commentRequest);
        hideCommentInput();
    }

    private void likeMoment() {
        // Returns early while a like request is in flight or when the moment is already liked;
        // with this guard every request sent here asks to add a like.
        if (ViewHelper.isRequestActive(mLikeRequest) || mEntry.getIsLike()) {
            return;
        }
        analyse("记录详情页爱心按钮点击");
        mLikeRequest = new AddOrCancelLikeRequest(mMomentId, !mEntry.getIsLike());
        mLikeRequest.setCallback(new RequestCallback<AddOrCancelLikeResult>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(AddOrCancelLikeResult addOrCancelLikeResult) {
                if (AndroidUtils.isActivityDestroyed(MomentDetailActivity.this)) {
                    return;
                }
                if (addOrCancelLikeResult.isSuccess()) {
                    // The avatar URL with the standard suffix is what gets added to the like
                    // avatar list for the current user.
                    String usersUrl = AccountManager.getInstance().getUserInfo().mAvatar + ImageUrlConstants.AVATAR_SUFFIX;
                    if (!mEntry.getIsLike()) {
                        if (mEntry.getLikeAvatars() == null) {
                            mEntry.setLikeAvatars(new ArrayList<String>());
                        }
                        mEntry.getLikeAvatars().add(usersUrl);
                        // Saving today's like time keeps showLikeGuide from showing the guide
                        // again the same day.
                        PreferenceUtils.putLong(mContext, "moment_add_like_time", System.currentTimeMillis());
                        mAdapter.playLikeAnimation(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The MomentItemEvent goes out only after the like animation ends,
                                // so the rebind it triggers does not cut the animation short.
                                EventBus.getDefault().post(new MomentItemEvent(mEntry));
                            }
                        });
                    } else {
                        mEntry.getLikeUsers().remove(usersUrl);
                    }

                    // The flag flips after the list update above, because that branch read the old
                    // value to choose between adding and removing.
                    mEntry.setIsLike(!mEntry.getIsLike());
                    mAdapter.refreshLikeAvatars();
                    refreshLikeView();
                    if (mLikeGuideAnimator != null) {
                        mLikeGuideAnimator.cancel();
                    }
                    // Any like hides the guide banner for the rest of the page.
                    mLikeGuideRl.setVisibility(View.GONE);
                    if (addOrCancelLikeResult.mNeedPop)
                        TimeAbsHomeFragment.showCompleteInfoDialog(addOrCancelLikeResult.mHintText, addOrCancelLikeResult.mTarget, mContext);
                } else {
                    ToastUtils.showShortToast(addOrCancelLikeResult.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
        addRequestToQueue(mLikeRequest);

    }

    private void refreshLikeView() {
        // The shown count is the size of the like avatar list, 0 when it is null or empty.
        mLikeTextView.setText(Integer.toString(CollectionUtils.isEmpty(mEntry.getLikeAvatars()) ? 0 : mEntry.getLikeAvatars().size()));
        mLikeTextView.setSelected(mEntry.getIsLike());
        // Moments of dbType 1 or 2 lose the click listener, so tapping the count does nothing;
        // this listener replaces the one set in onCreate.
        if (mEntry.getDbType() == 1 || mEntry.getDbType() == 2) {
            // 这两类数据暂不支持点赞
            mLikeTextView.setOnClickListener(null);
        } else {
            mLikeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likeMoment();
                }
            });
        }
    }

    private void checkMomentId() {
        // An empty or null id ends the page with a not-found toast.
        if (TextUtils.isEmpty(mMomentId)) {
            ToastUtils.showToastById(ToolResources.StringRes.moment_not_exist);
            finish();
            return;
        }
        loadMoment();
    }

    private void loadMoment() {
        if (mShowLoading) {
            showLoadingDialog(ToolResources.StringRes.on_loading);
        }
        // A reload from MomentListEvent can call this again, so the old connector is released
        // first to avoid leaking a binding.
        if (mPostHelper != null) {
            mPostHelper.release();
        }
        mPostHelper = new PostServiceConnector(this);
        mPostHelper.whenServiceReady(new PostServiceConnector.PostServiceCallback() {
            @Override
            public void onServiceReady(MomentPostManager manager) {
                manager.getMoment(mMomentId, new ResultCallback<Moment>() {
                    @Override
                    public void onResult(Moment moment) {
                        // The dialog is dismissed before the destroyed check so it cannot outlive
                        // the activity.
                        dismissLoadingDialog();
                        if (AndroidUtils.isActivityDestroyed(MomentDetailActivity.this)) {
                            return;
                        }
                        if (moment == null) {
                            ToastUtils.showToastById(ToolResources.StringRes.moment_not_exist);
                            finish();
                        } else {
                            // renderMoment runs before refreshLikeView and showLikeGuide, and it
                            // may finish the activity for a moment with renderType -1.
                            mEntry = moment;
                            renderMoment();
                            refreshLikeView();
                            showLikeGuide();
                        }
                    }

                    @Override
                    public void onEmpty() {
                        dismissLoadingDialog();
                        finish();
                    }
                });
            }
        });
    }

    private void showLikeGuide() {
        // The guide shows when this moment is not liked and no like was saved today; with no saved
        // time the default 0 is taken as seconds 0, which is not today, so a user who never liked
        // sees the guide.
        boolean needShowLikeAnim = !mEntry.getIsLike() &&
                !TimeUtils.isSameDaySeconds(PreferenceUtils.getLongOrDefault(mContext, "moment_add_like_time", 0L) / 1000L, System.currentTimeMillis() / 1000L);
        if (needShowLikeAnim) {
            mLikeGuideRl.setVisibility(View.VISIBLE);
            ImageLoader.with(this).asCircle().load(BabyManager.getInstance().getCurrentBaby().mAvatar).into(mBabyAvatar);
            mLikeGuideTv.setText(mEntry.mLikeContent);
            float translationY = mLikeGuideTv.getTranslationY();
            if (mLikeGuideAnimator != null) {
                mLikeGuideAnimator.cancel();
            }
            // Bounces the banner from its current offset up 6 dp and back, one second per cycle; a
            // repeat count of -1 is ObjectAnimator.INFINITE.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mLikeGuideRl, "translationY", translationY, -ScreenUtils.dpToPx(6), translationY);
            animator.setDuration(1000);
            animator.setRepeatCount(-1);
            animator.start();
            mLikeGuideAnimator = animator;
        } else {
            mLikeGuideRl.setVisibility(View.GONE);
        }
    }

    private void renderMoment() {

        // A renderType of -1 is handled as a moment that does not exist.
        if (mEntry.getRenderType() == -1) {
            ToastUtils.showToastById(ToolResources.StringRes.moment_not_exist);
            finish();
            return;
        }

        Baby baby = BabyManager.getInstance().findBaby(mEntry.getBabyId());
        if (baby != null) {
            setCenterTitle(baby.mNickName + ">");
            mSubtitle.setVisibility(View.VISIBLE);
            mSubtitle.setText(getString(ToolResources.StringRes.total_record_num, baby.mRecordCount));
            // The toolbar title becomes clickable, opening the baby's home in onClick, only when
            // the baby is known locally.
            findViewById(ToolResources.IdRes.ll_toolbar_title).setOnClickListener(this);
        } else {
            setCenterTitle("详情");
            mSubtitle.setVisibility(View.GONE);
        }

        // Rebuilds the options menu now that mEntry is set, so the more-menu can appear.
        invalidateOptionsMenu();
        // Sharing needs dbType other than 1 and renderType 1, 2 or 6; for example renderType 4
        // hides the share button.
        boolean canShare = mEntry.getDbType() != 1 &&
                (mEntry.getRenderType() == 1
                        || mEntry.getRenderType() == 2
                        || mEntry.getRenderType() == 6);
        mShareButton.setVisibility(canShare ? View.VISIBLE : View.GONE);

        // dbType 1 moments hide the whole comment bar, which matches refreshLikeView disabling
        // likes for them.
        boolean showCommentView = mEntry.getDbType() != 1;
        mCommentRoot.setVisibility(showCommentView ? View.VISIBLE : View.GONE);

        updateCommentHint();
        mAdapter.clearItems();
        List<Object> items = new ArrayList<>();
        // The header row comes from the record time, baby age and render type, and the
        // MomentItemEvent handler rebuilds it when the date changes.
        items.add(new TimelineItem(mEntry.getRecordTime(), mEntry.getBabyAge(), null, mEntry.getRenderType()));
        items.add(mEntry);
        // The placeholder is added only when there are no comments; the MomentItemEvent handler
        // adds or removes it later as comments change.
        if (CollectionUtils.isEmpty(mEntry.getComments())) {
            mEmptyCommentsPlaceHolder = new Object();
            items.add(mEmptyCommentsPlaceHolder);
        }
        mAdapter.clearItems();
        mAdapter.addItems(items);
    }

    private void showActionMenu() {

        List<String> items = new ArrayList<>();
        // renderType 6 moments get only the delete option.
        if (mEntry.getRenderType() != 6) {
            items.add("重新编辑");
        }
        items.add("删除记录");
        new MaterialDialog.Builder(mContext)
                .items(new CharSequence[0])
                .items(items)
                .itemsColorRes(ToolResources.color.text_main_33)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        // The choice is matched by the label text, so these strings must match the
                        // ones added to the list above.
                        if (charSequence.equals("重新编辑")) {
                            // dbType 2 moments cannot be edited again and get a toast instead.
                            if (mEntry.getDbType() == 2) {
                                ToastUtils.showToastById(ToolResources.StringRes.can_not_edit_api_moment_twice);
                            } else {
                                editMoment();
                            }
                        } else if (charSequence.equals("删除记录")) {
                            confirmDelete();
                        }
                    }
                }).show();
    }

    private void editMoment() {
        // renderType 4 records open the weight and height editor with their current values, id and
        // record time; every other type opens MomentEditActivity.
        if (mEntry.getRenderType() == 4) {
            Intent intent = new Intent(mContext, EditWeightAndHeightActivity.class);
            intent.putExtra("height_value", Float.valueOf(mEntry.getHeight()));
            intent.putExtra("weight_value", Float.valueOf(mEntry.getWeight()));
            intent.putExtra("weight_height_moment_id", mEntry.getMomentId());
            intent.putExtra("record_time", mEntry.getRecordTime());
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, MomentEditActivity.class);
            Bundle bundle = new Bundle();
            // Mode 2 with the moment as a parcelable opens the editor on this existing record,
            // capped at 20 photos.
            bundle.putInt("post_moment_mode", 2);
            bundle.putInt("post_moment_max_photo_count", 20);
            bundle.putParcelable("post_moment_item", mEntry);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void confirmDelete() {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        // Not cancelable, so only the two buttons close the dialog.
        builder.cancelable(false);
        builder.content(ToolResources.StringRes.confirm_delete);
        builder.negativeText(ToolResources.StringRes.cancel);
        builder.positiveText(ToolResources.StringRes.confirm);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();

                // Reuses the connector from loadMoment instead of binding again.
                mPostHelper.whenServiceReady(new PostServiceConnector.PostServiceCallback() {
                    @Override
                    public void onServiceReady(MomentPostManager manager) {
                        manager.deleteMoment(mEntry, mEntry.getBabyId(), new ResultCallback<Moment>() {
                            @Override
                            public void onResult(Moment moment) {
                                // The page closes after the delete callback returns a result; an
                                // empty result leaves the page open.
                                ToastUtils.showToastById(ToolResources.StringRes.delete_success);
                                finish();
                            }

                            @Override
                            public void onEmpty() {

                            }
                        });
                    }
                });
            }
        });
        builder.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentItemEvent event) {
        // Events can arrive while the activity is finishing; returning here keeps the adapter
        // untouched.
        if (AndroidUtils.isActivityDestroyed(this)) {
            return;
        }
        // Only events for the moment shown here are handled; events for other moments are ignored.
        if (event.moment != null && TextUtils.equals(event.moment.getMomentId(), mEntry.getMomentId())) {
            // 根据评论是否为空，添加或删除空评论占位
            boolean empty = CollectionUtils.isEmpty(event.moment.getComments());
            if (empty) {
                if (mEmptyCommentsPlaceHolder == null) {
                    mEmptyCommentsPlaceHolder = new Object();
                }
                if (!mAdapter.getItems().contains(mEmptyCommentsPlaceHolder)) {
                    mAdapter.addItem(mEmptyCommentsPlaceHolder);
                }
            } else {
                if (mEmptyCommentsPlaceHolder != null && mAdapter.getItems().contains(mEmptyCommentsPlaceHolder)) {
                    mAdapter.removeItem(mEmptyCommentsPlaceHolder);
                }
            }
            // Compares the old and new record dates before mEntry is replaced, since that
            // comparison needs the old value.
            boolean sameMomentDate = DateUtils.isSameDay(mEntry.getRecordTime(), event.moment.getRecordTime());
            mEntry = event.moment;
            // Slot 1 always holds the moment, as renderMoment built it.
            mAdapter.getItems().set(1, event.moment);
            if (mCommentAdded) {
                // 添加评论后只做局部刷新
                mAdapter.notifyItemChanged(1, "socail_action");
                mCommentAdded = false;
            } else {
                mAdapter.notifyItemChanged(1);
                // A full rebind also rebuilds the header at index 0 when the record date moved to
                // another day.
                if (!sameMomentDate) {
                    mAdapter.getItems().set(0, new TimelineItem(mEntry.getRecordTime(), mEntry.getBabyAge(), null, mEntry.getRenderType()));
                    mAdapter.notifyItemChanged(0);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentListEvent momentEvent) {
        // Reacts only while a renderType 4 record is shown and the first moment in the event is
        // renderType 4 too; then it reloads by that moment's id with no loading dialog.
        if (momentEvent != null && !CollectionUtils.isEmpty(momentEvent.moments) && mEntry.getRenderType() == 4) {
            Moment entry = momentEvent.moments.get(0);
            if (entry.getRenderType() == 4) {
                mShowLoading = false;
                mMomentId = entry.getMomentId();
                checkMomentId();
            }
        }
    }

    /**
     * 拦截分享事件，类型为0时上报分享
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 2)
    public void onEventMainThread(ShareCancelEvent event) {
        // POSTING mode is needed because EventBus allows cancelEventDelivery only on the posting
        // thread; priority 2 lets this subscriber see the event before lower-priority ones, so
        // they never get it.
        EventBus.getDefault().cancelEventDelivery(event);

        // Only type 0 leads to a share report.
        if (event.type == 0){
            reportShare();
        }
    }

    private void reportShare() {
        // renderType 6 reports with action code 3, every other type with 2, both keyed by baby id
        // and the moment id parsed as a long.
        if (mEntry.getRenderType() == 6) {
            ShareActionApi.sendShareActionWithBid(mEntry.getBabyId(),
                    3, AndroidUtils.parseLong(mEntry.getMomentId()));
        } else {
            ShareActionApi.sendShareActionWithBid(mEntry.getBabyId(),
                    2, AndroidUtils.parseLong(mEntry.getMomentId()));
        }
    }

    @Override
    public void onShareDialogClick(int type) {
        // Logs an analytics event for the four known share types, then shares the moment whatever
        // the type.
        if (type == 10) {
            analyse("记录分享-拼图晒娃点击");
        } else if (type == 2) {
            analyse("记录分享-微信好友点击");
        } else if (type == 3) {
            analyse("记录分享-朋友圈点击");
        } else if (type == 5) {
            analyse("记录分享-QQ好友点击");
        }
        MomentShareHelper.shareMoment(this, mEntry, type);
        super.onShareDialogClick(type);
    }

    /**
     * 取消对评论框的输入
     *
     * @return
     */
    private boolean hideCommentInput() {
        // Returns true only when it actually collapsed an open input, which is when the like/share
        // pad was hidden; back handling and the adapter's isBlocked use that result.
        boolean ret = false;
        if (mSwitchPadLayout.getVisibility() != View.VISIBLE) {
            // Dropping the template means the next input opening starts a fresh top-level comment
            // unless a reply is requested.
            mMomentComment = null;
            mSwitchEmojiIcon.setImageResource(ToolResources.Drawable2.social_ic_release_face);
            // 清除原来的信息，以备下次使用
            mCommentInput.setText("");
            // 清除原来获取的焦点
            mCommentInput.clearFocus();
            // 收起键盘和表情面板
            EmojiPanelBinder.hidePanelAndKeyboard(mInputPanel);
            mKeyboardRoot.setVisibility(View.GONE);
            mSwitchPadLayout.setVisibility(View.VISIBLE);
            ret = true;
        }
        return ret;
    }

    /**
     * 显示评论框
     *
     * @return
     */
    private boolean showCommentInput() {
        boolean ret = false;
        // Runs only when the input row is hidden and a moment is loaded, so repeated keyboard
        // callbacks do not reset the text.
        if (mKeyboardRoot.getVisibility() != View.VISIBLE && mEntry != null) {
            // 初始化消息的评论内容
            if (mMomentComment == null) {
                // A default template with parent id 0 is a top-level comment on the moment; a
                // reply template set by onReplyRequested is kept.
                mMomentComment = new Comment(0, "我", mEntry.getWhoSend(), AccountManager.getInstance().getUserInfo().mUId);
            }
            analyse("详情页-评论");
            // 左下角的表情图标
            mSwitchEmojiIcon.setImageResource(ToolResources.Drawable2.social_ic_release_face);
            mSwitchPadLayout.setVisibility(View.GONE);
            mKeyboardRoot.setVisibility(View.VISIBLE);
            // Clears any leftover text before focusing so each opening starts empty.
            mCommentInput.getEditableText().clear();
            mCommentInput.requestFocus();
            ret = true;
        }
        return ret;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mEntry != null) {
            // Stores the loaded moment under moment_item when the system saves state.
            outState.putParcelable("moment_item", mEntry);
        }
        super.onSaveInstanceState(outState);
    }

    private void updateCommentHint() {
        // A comment hint from the moment wins; otherwise a fixed default is used.
        if (mEntry != null && !TextUtils.isEmpty(mEntry.mCommentContent)) {
            mCommentInput.setHint(mEntry.mCommentContent);
        } else {
            mCommentInput.setHint("说点什么吧");
        }
    }


    @Override
    public void onBackPressed() {
        // The first back press only collapses an open input; the next one goes on to the checks
        // below.
        if (!hideCommentInput()) {
            // The guide shows at most once: only when the moment has no comments, the user has
            // never sent a comment, and the shown flag is not set yet, which is set right away
            // below.
            if (mEntry != null
                    && CollectionUtils.isEmpty(mEntry.getComments())
                    && PreferenceUtils.getLongOrDefault(mContext, "moment_send_comment_time", 0L) == 0L
                    && !PreferenceUtils.getBoolean(mContext, "moment_has_show_comment_guide")) {
                PreferenceUtils.putBoolean(mContext, "moment_has_show_comment_guide", true);
                MomentSendCommentGuideDialog dialog = MomentSendCommentGuideDialog.newInstance();
                dialog.setOnInputClickListener(new MomentSendCommentGuideDialog.OnInputClickListener() {
                    @Override
                    public void onInputClick() {
                        // 延迟500ms打开键盘
                        mCommentInput.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (AndroidUtils.isActivityDestroyed(MomentDetailActivity.this)) {
                                    return;
                                }
                                KeyboardUtils.showKeyboard(mCommentInput);
                            }
                        }, 500);

                    }
                });
                dialog.show(getSupportFragmentManager(), "MomentSendCommentGuideDialog");
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Every action here needs a loaded moment, so taps before loading are ignored.
        if (mEntry == null) {
            return;
        }

        if (v.getId() == ToolResources.IdRes.tv_comment_view_send) {
            submitComment();
        } else if (v.getId() == ToolResources.IdRes.tv_time_moment_like) {
            likeMoment();
        } else if (v.getId() == ToolResources.IdRes.iv_time_share_icon) {
            analyse("详情页-分享");
            // Photo moments with at most nine photos offer the puzzle share option; larger or
            // other moments get the plain share set.
            if (mEntry.getRenderType() == 1
                && mEntry.getPhotoCount() <= 9) {
                showShareDialog(this, "puzzle_weixin_timeline_qq");
            } else {
                showShareDialog(this, "weixin_timeline_qq_qzone");
            }
        } else if (v.getId() == ToolResources.IdRes.iv_delete) {
            // The delete key acts as backspace only while the comment input has focus.
            if (mCommentInput.hasFocus()){
                EmojiUtils.sendBackspace(mCommentInput);
            }
        } else if (v.getId() == ToolResources.IdRes.ll_toolbar_title) {
            analyse("详情页-宝宝小名");
            HBRouter.open(this, "yuerbao://yb/tool/index?baby_id=" + mEntry.getBabyId());
        }
    }

    private void submitComment() {
        // Nothing happens when no template exists, which is the case until showCommentInput or a
        // reply request sets one.
        if (mMomentComment != null) {
            // Rejects empty input and input of only whitespace.
            if (TextUtils.isEmpty(mCommentInput.getText()) || TextUtils.isEmpty(mCommentInput.getText().toString().trim())) {
                ToastUtils.showShortToast("内容不能为空");
            } else if (mCommentInput.getText().toString().trim().length() > 240) {
                ToastUtils.showShortToast("内容不能超过240个字");
            } else {
                // The trimmed text goes into the template, which sendComment then copies.
                mMomentComment.mOriCommentContent = mCommentInput.getText().toString().trim();
                sendComment(mMomentComment);
            }
        }
    }

    @Override
    public void onEmojiClick(EmojiItem item) {
        if (mCommentInput.hasFocus()) {
            // Inserts at the cursor only while the input has focus, so emoji taps are ignored
            // otherwise.
            mCommentInput.getText().insert(mCommentInput.getSelectionStart(), item.getText());
        }
    }
}
