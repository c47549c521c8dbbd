/*
 * Base fragment for a baby timeline home screen: it hosts a child MomentListFragment, adds a
 * subclass-built header, and layers one muted, looping video player, a comment box, like
 * animations, an upload-progress badge, a special-day banner, a publish button and a reward popup
 * over the list. Subclasses supply the layout, the header view and a header type. Data enters
 * through loadHomeData, which stops the video and then has the header load the home result and the
 * list load page 1. EventBus events, registered in onCreateView and unregistered in onDestroyView,
 * drive playback, upload state, baby switches and publishing. Views behind ViewStubs stay null
 * until first used, so each user checks for null or inflates first.
 */
package com.obterel.yuerbao.time.home.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.event.BabyChangeEvent;
import com.obterel.yuerbao.babymanager.model.BabyList;
import com.obterel.yuerbao.babymanager.request.BabyRelationSyncRequest;
import com.obterel.yuerbao.config.ConfigManager;
import com.obterel.yuerbao.dialog.YBDialog;
import com.obterel.yuerbao.event.EmptyEvent;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.theme.MomentTheme;
import com.obterel.yuerbao.theme.ThemeChangedEvent;
import com.obterel.yuerbao.theme.ThemeManager;
import com.obterel.yuerbao.time.guide.UserGuideManager;
import com.obterel.yuerbao.time.home.activity.MomentPostGuideActivity;
import com.obterel.yuerbao.time.home.adapter.TimeHomeMomentAdapter;
import com.obterel.yuerbao.time.home.event.IntArrayEvent;
import com.obterel.yuerbao.time.home.event.MomentActionEvent;
import com.obterel.yuerbao.time.home.event.MomentListEvent;
import com.obterel.yuerbao.time.home.event.PositionEvent;
import com.obterel.yuerbao.time.home.event.StringPairEvent;
import com.obterel.yuerbao.time.home.event.VisibleMomentEvent;
import com.obterel.yuerbao.time.home.model.Comment;
import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.home.model.MomentFeedItem;
import com.obterel.yuerbao.time.home.model.MomentListResult;
import com.obterel.yuerbao.time.home.model.SendCommentResult;
import com.obterel.yuerbao.time.home.model.StringLongPair;
import com.obterel.yuerbao.time.home.model.TimeHomeResult;
import com.obterel.yuerbao.time.home.request.CommentRequest;
import com.obterel.yuerbao.time.home.widget.AddLikeAnimVeiw;
import com.obterel.yuerbao.time.home.widget.CommentRecyclerView;
import com.obterel.yuerbao.time.home.widget.CommentView;
import com.obterel.yuerbao.time.home.widget.HomeHeaderView;
import com.obterel.yuerbao.time.home.widget.MomentRewardPopup;
import com.obterel.yuerbao.time.home.widget.PullToRefreshCommentRecyclerView;
import com.obterel.yuerbao.time.invite.InviteRule;
import com.obterel.yuerbao.time.post.event.CategoryListEvent;
import com.obterel.yuerbao.time.post.event.MomentEvent;
import com.obterel.yuerbao.time.post.event.MomentsPublishedEvent;
import com.obterel.yuerbao.time.post.event.PublishProgressEvent;
import com.obterel.yuerbao.time.post.helper.PostMomentHelper;
import com.obterel.yuerbao.time.post.model.AddMomentResult;
import com.obterel.yuerbao.time.post.model.PublishState;
import com.obterel.yuerbao.time.utils.NotificationReminderHelper;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.utils.ToolUtils;
import com.obterel.yuerbao.utils.ViewHelper;
import com.valsaro.android.ad.AdRequests;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.media.cache.VideoCacheHelper;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.DateUtils;
import com.valsaro.android.utils.GsonUtils;
import com.valsaro.android.utils.NetworkUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.TimeUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.widget.IjkVideoView;

public abstract class TimeAbsHomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Built by the subclass in createTopView and set as the list adapter's header; its measured
     * height and on-screen position drive video realignment and whether the top upload badge is
     * shown.
     */
    private HomeHeaderView mHeaderView;
    private MomentListFragment mMomentListFragment;
    private UserGuideManager mGuideHelper;
    private PostMomentHelper mPublishHelper;
    //上传的progress
    private TextView mUploadProgress;
    /**
     * Root of the inflated layout; the ViewStub lookups for the comment box, like animation, empty
     * view and special-day banner all search from here.
     */
    private View mRoot;
    private CommentView mCommentView;
    private EmptyView mEmptyView;

    private FrameLayout mVideoContainer;
    private IjkVideoView mVideoView;
    /**
     * Adapter position the floating video view is drawn over; stopVideoAt sets it to -1 once
     * playback ends, and it starts at the int default of 0.
     */
    private int mPlayingPosition;
    /**
     * Moment last handed to playVideo, kept so onMomentDeleted can tell whether the deleted moment
     * is the one being played.
     */
    private Moment mPlayingMoment;

    private View mSpecialDayContainer;
    private TextView mSpecialDayText;
    private ImageView mSpecialDayAvater;
    /**
     * File URI of a moment published today, set from MomentListEvent; while null the special-day
     * avatar uses the default drawable.
     */
    private String mSpecialDayAvaterPath;
    /**
     * Last successful home result, null until the first success; onClick ignores taps and the
     * invite checks are skipped while it is null.
     */
    private TimeHomeResult mHomeResult;

    /**
     * Screen height read once in onCreate; the keyboard handler uses it to work out how far to
     * scroll the list so the tapped item sits above the comment box.
     */
    private int mScreenHeight;

    /**
     * The comment send in flight; onCommentClicked returns early while it is active, so at most
     * one comment is sent at a time.
     */
    private CommentRequest mSendCommentRequest;

    //点赞动画
    private FrameLayout mLikeAnimContainer;
    private LottieAnimationView mLikeAnimation;
    //底部发布
    private View mBottomPublishView;

    private AddLikeAnimVeiw mLikeAnimView;

    /**
     * Layout params of the like-animation view, kept so the scroll listener can shift topMargin
     * without fetching them on every scroll frame.
     */
    private FrameLayout.LayoutParams mLikeViewParams;

    protected ImageView mBottomPublishBg;
    private LottieAnimationView mLottieAnimationView;
    //顶部Bar高度
    private int mBarHeight;
    /**
     * Server time of the last loadHomeData that had a nonzero baby id; stays 0 until then, which
     * keeps onResume from reloading on its first run.
     */
    private long mLastResumeTime;
    private MomentRewardPopup mRewardPopup;
    /**
     * Baby id the current data belongs to, refreshed at each loadHomeData; it is part of several
     * preference keys and BabyChangeEvent compares against it.
     */
    private long mBabyId;
    /**
     * Bound to the main looper so the delayed loading runnable runs on the UI thread and can be
     * cancelled with removeCallbacks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Today as yyyyMMdd, set in onActivityCreated; joined with mBabyId it is the preference key
     * that records the special-day banner as dismissed for that day.
     */
    private String mCurrentDate;
    /**
     * Last pull offset seen from the pull-to-refresh listener; repeated offsets are skipped, and
     * the header layout listener replays it when the header height changes.
     */
    private int mScrollY;
    /**
     * Last measured header height, used to notice layout changes that move the list items under
     * the video.
     */
    private int mHeaderHeight;

    /**
     * Small like-animation images decoded on a worker thread; the list is created before the
     * thread starts and grows as each image loads.
     */
    private ArrayList<Bitmap> mBitmaps;
    /**
     * Set when the image fetch starts and never reset in this class, so the fetch runs at most
     * once per fragment instance.
     */
    private boolean mFetchBitmapLoading;
    /**
     * True until the first page-1 success, which triggers the one-time ad request and guide load.
     */
    private boolean mIsFirstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreenHeight = AndroidUtils.getScreenHeight(getContext());
        // Height of the top bar area: status bar plus 45 dp. For example a 72 px status bar at
        // density 3 gives 72 + 135 = 207 px; once the header's info view is above this line, the
        // top upload badge takes over from the one in the header.
        mBarHeight = ScreenUtils.getStatusBarHeight(getActivity()) + AndroidUtils.dp2px(45.0F);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(getLayoutId(), container, false);

        // initViews must run before loadFirstData, because loading uses mHeaderView and
        // mMomentListFragment, which initViews sets.
        initViews(mRoot);
        loadFirstData();

        EventBus.getDefault().register(this);
        // With no network, a long toast with a custom view is shown, centered horizontally and
        // placed 45 dp from the top, its text widened to the full screen width.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {//无网络提示
            Toast toast = new Toast(getActivity().getApplicationContext());
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_custom_toast, null);
            TextView text = (TextView) view.findViewById(R.id.toast_textview);
            text.getLayoutParams().width = AndroidUtils.getScreenWidth(AndroidUtils.getAppContext());
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, AndroidUtils.dp2px(45.0F));
            toast.show();
        }

        mPublishHelper = new PostMomentHelper(this);
        // The publish helper is told to hide baby selection; publishing from this screen goes to
        // the current baby.
        mPublishHelper.setNeedHideChooseBaby(true);

        mGuideHelper = new UserGuideManager();

        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Records today's date once per activity creation; if the fragment stays alive past
        // midnight this key keeps the earlier day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        mCurrentDate = dateFormat.format(System.currentTimeMillis() );
    }

    public abstract int getLayoutId();

    public abstract HomeHeaderView createTopView(Context context);

    public abstract int getHeaderType();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the publish helper can finish the picker or camera flows it started
        // from openPostChooser.
        mPublishHelper.onActivityResult(requestCode, resultCode, data);
    }

    protected void initViews(View root) {
        mHeaderView = createTopView(getActivity());
        // An optional analyse_target argument is passed to the header; without arguments the
        // header keeps its own default.
        if (getArguments() != null) {
            String target = getArguments().getString("analyse_target");
            mHeaderView.setTarget(target);
        }
        // Tapping the header's new-picture entry dismisses the special-day banner for today,
        // recording it in preferences, before opening the post-type chooser.
        mHeaderView.setOnNewPictureClickListener(view -> {
            hideSpecialDay();
            mPublishHelper.openPostChooser(PostMomentHelper.availablePostTypes());
        });

        mVideoContainer = (FrameLayout) root.findViewById(R.id.fl_video_view_container);
        mBottomPublishView = root.findViewById(R.id.time_record_bottom_publis_view);
        mLottieAnimationView = (LottieAnimationView) root.findViewById(R.id.lottie_publish_view);
        mBottomPublishBg = (ImageView) root.findViewById(R.id.iv_bottom_publish_bg);
        mUploadProgress = (TextView) root.findViewById(R.id.tv_right_top_upload_container);
        // Header type 1 pushes the top upload badge down by the action bar height and, on Lollipop
        // and later, by the status bar height too.
        if(getHeaderType()==1){
            ViewGroup.LayoutParams layoutParams = mUploadProgress.getLayoutParams();
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin += ViewHelper.getActionBarHeight(getActivity());
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin += Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? ScreenUtils.getStatusBarHeight(getActivity()) : 0;
        }

        mLikeAnimContainer = (FrameLayout) root.findViewById(R.id.fl_la_like_anim_container);
        mLikeAnimation = (LottieAnimationView) root.findViewById(R.id.la_like_animation);

        mLottieAnimationView.setOnClickListener(this);
        mBottomPublishBg.setOnClickListener(this);
        mUploadProgress.setOnClickListener(this);

        // Runs on every layout pass but acts only when the header height changes; it re-applies
        // the last pull offset so the video stays over its item when items below the header move.
        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int headerHeight = mHeaderView.getHeight();
            if (mHeaderHeight!=headerHeight){
                scrollVideoBy(mScrollY);
                mHeaderHeight = headerHeight;
            }
        });

        // Theme is applied before the list is built so the publish button shows the right image
        // from the first frame.
        updateTheme();

        initVideoView(root);

        initMomentList(mHeaderView);

        ViewStub vsRedPacket = (ViewStub) root.findViewById(R.id.vs_publish_reward_popup);
        // The popup is built once per fragment instance from the reward ViewStub; later calls of
        // initViews keep the existing one.
        if (mRewardPopup == null) {
            mRewardPopup = new MomentRewardPopup(vsRedPacket, 1);
        }
    }

    /**
     * 视频view, 根据滚动的位置跟着移动
     */
    private void scrollVideoBy(int dy){
        // Does nothing while the video is hidden. When the playing item's top is positive, the
        // container's scroll is reset and the video is placed absolutely at the item top plus the
        // pull offset, e.g. top 300 and offset 40 puts it at y = 340.
        if (mVideoContainer.getVisibility()==View.VISIBLE) {
            int y = mMomentListFragment.getItemTop(mPlayingPosition);
            if (y>0){
                mVideoContainer.scrollTo(0,0);
                mVideoView.setY(y+dy);
            }
        }
    }

    /**
     * 初始化adapter
     */
    private void initMomentList(View header) {
        // Reuses the child fragment the FragmentManager already holds under this tag (for example
        // after recreation), so a second list is not added to the container.
        MomentListFragment fragment = (MomentListFragment) getChildFragmentManager().findFragmentByTag("MomentListFragment");
        if (fragment == null) {
            // Header type 2 is passed to the list fragment as a boolean flag; the list fragment's
            // own code decides what that flag changes.
            fragment = MomentListFragment.newInstance(getHeaderType() == 2, null);
            getChildFragmentManager().beginTransaction().add(R.id.fl_moment_list_container, fragment, "MomentListFragment").commit();
        }
        mMomentListFragment = fragment;
        //初始化recyclerview
        mMomentListFragment.setViewCreatedListener(new MomentListFragment.ViewCreatedListener() {
            @Override
            public void onViewCreated(PullToRefreshCommentRecyclerView pullToRefreshCommentRecyclerView, CommentRecyclerView recyclerView) {
                // Only the pull listener needs the pull view; the adapter and scroll wiring below
                // run even when it is null.
                if(pullToRefreshCommentRecyclerView != null)
                pullToRefreshCommentRecyclerView.setOnPullScrollListener(offsetY -> {
                    if (mScrollY !=offsetY){
                        scrollVideoBy(offsetY);
                        mScrollY =offsetY;
                    }
                });

                // The list's adapter is assumed to be a TimeHomeMomentAdapter; the header passed
                // to initMomentList becomes its first row.
                TimeHomeMomentAdapter adapter = (TimeHomeMomentAdapter) recyclerView.getAdapter();
                adapter.setHeaderView(header);
                adapter.setActionListener(new TimeHomeMomentAdapter.MomentActionListener() {

                    // Opens the comment box for a tapped comment or moment. The view is inflated
                    // on first use, the call is dropped while a send is active or the item is not
                    // a Moment, and a new send listener that captures this comment, moment and
                    // position replaces the last one.
                    @Override
                    public void onCommentClicked(final Comment comment, final int adapterPosition, final int top) {
                        // 弹出评论框
                        if (mCommentView == null) {
                            // ViewStub.inflate replaces the stub and can run only once, which is
                            // why the null check on mCommentView guards it.
                            ViewStub vsComment = (ViewStub) mRoot.findViewById(R.id.vs_comment_view);
                            vsComment.inflate();
                            mCommentView = (CommentView) mRoot.findViewById(R.id.comment_view);
                            // 观察键盘bar变化
                            mCommentView.addKeyboardListener();
                        }

                        if (ViewHelper.isRequestActive(mSendCommentRequest)) {
                            return;
                        }

                        if (!(adapter.getItems().get(adapterPosition) instanceof Moment)) {
                            return;
                        }

                        // The hint is chosen in order: a nonzero parent id makes it a reply naming
                        // the parent commenter, otherwise render types 1 and 2 get a baby-specific
                        // prompt and everything else a generic one.
                        final Moment moment = (Moment) adapter.getItems().get(adapterPosition);
                        // 回复XXX
                        if (comment.mParentId != 0) {
                            mCommentView.show("回复 " + comment.mParentCommentNick);
                        } else if (moment.getRenderType() == 1 || moment.getRenderType() == 2) {
                            mCommentView.show("宝宝这么可爱说点什么吧");
                        } else {
                            mCommentView.show("说点什么吧");
                        }
                        mCommentView.setCommentActionListener(new CommentView.CommentActionListener() {
                            @Override
                            public void onSend(String content) {

                                // Each send builds a fresh request keyed by parent id and moment
                                // id, so a reply carries the id of the comment being answered.
                                mSendCommentRequest = new CommentRequest(1);
                                mSendCommentRequest.setParentId(comment.mParentId)
                                        .setContent(content)
                                        .setMomentId(moment.getMomentId());

                                // The typed text is stored on the passed-in Comment before the
                                // request runs, so that object carries the content when it is
                                // appended on success.
                                comment.mOriCommentContent = content;

                                mSendCommentRequest.setCallback(new ResultCallback<SendCommentResult>() {
                                    @Override
                                    public void onFinish() {

                                    }

                                    @Override
                                    public void onSuccess(SendCommentResult result) {

                                        // The response can arrive after the activity is gone;
                                        // touching the adapter or preferences then is skipped.
                                        if (AndroidUtils.isActivityDestroyed(getActivity())) {
                                            return;
                                        }

                                        // On success the server's new comment id is set on the
                                        // same Comment object and it is appended to the moment's
                                        // list, which is created with capacity 1 if the moment had
                                        // none.
                                        if (result.isSuccess()) {
                                            comment.mCommentId = result.mNewCommentID;
                                            if (moment.getComments() == null) {
                                                moment.setComments(new ArrayList<Comment>(1));
                                            }
                                            moment.getComments().add(comment);
                                            // Item indexes exclude the header row, adapter
                                            // positions include it: item index 4 is adapter
                                            // position 5 when a header is present.
                                            adapter.notifyItemChanged(adapterPosition + (adapter.hasHeader() ? 1 : 0));

                                            // Stores the time of the last successful comment under
                                            // a fixed key; nothing in this class reads it back.
                                            PreferenceUtils.putLong(getActivity(), "moment_send_comment_time", System.currentTimeMillis());
                                            if (result.mNeedPop){
                                                // The server can ask for a profile-completion
                                                // prompt; showCompleteInfoDialog itself keeps it to
                                                // one showing per install.
                                                showCompleteInfoDialog(result.mHintText, result.mTarget, getContext());
                                            }
                                        } else {
                                            ToastUtils.showShortToast(result.mMessage);
                                        }

                                    }

                                    @Override
                                    public void onError(Exception e) {

                                    }
                                });

                                TimeAbsHomeFragment.this.addRequest(mSendCommentRequest);
                            }

                            @Override
                            public void onShowEmoji() {
                                TimeAbsHomeFragment.this.analyse("表情点击");
                            }

                            @Override
                            public void onKeyboardShow(int keyboardHeight) {

                                // 判断是否直接输入，输入的话弹出键盘会遮住评论框
                                if (mCommentView.isKeyboardMode()) {
                                    // Only in keyboard mode: the list scrolls by minus (screen
                                    // height - item top - comment box height). For example 1920 -
                                    // 1500 - 200 = 220 gives scrollBy(0, -220).
                                    int h = mScreenHeight - top - mCommentView.getHeight();
                                    recyclerView.scrollBy(0, -h);
                                }

                            }
                        });
                    }

                    // Draws the like effect over the tapped item. The view is inflated from its
                    // stub once, and a new run starts only while the previous one is hidden, so
                    // taps during a run are ignored.
                    @Override
                    public void showLikeAnimation(int leftMargin, int topY, int itemwidth, int itemHeight) {

                        if (mLikeAnimView == null) {
                            ViewStub vsLikeAnim = (ViewStub) mRoot.findViewById(R.id.sv_like_anim);
                            vsLikeAnim.inflate(); //inflate just runs once, while invoking setVisibility could run multiple times
                            mLikeAnimView = (AddLikeAnimVeiw) mRoot.findViewById(R.id.like_anim_view_root);
                            mLikeViewParams = (FrameLayout.LayoutParams) mLikeAnimView.getLayoutParams();
                        }

                        if (mLikeAnimView.isHidden()) {
                            mLikeViewParams.width = itemwidth;
                            mLikeViewParams.height = itemHeight;
                            mLikeViewParams.leftMargin = leftMargin;
                            // Before Lollipop the status bar height is taken off the top margin,
                            // since topY is measured in screen coordinates.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                mLikeViewParams.topMargin = topY - 0;
                            } else {
                                mLikeViewParams.topMargin = topY - 0 - ScreenUtils.getStatusBarHeight(getActivity());
                            }
                            // Passes whatever bitmaps the background fetch has loaded so far; the
                            // list is null if the special-day fetch never started.
                            mLikeAnimView.setLikeAllAnimBitmap(mBitmaps);
                            mLikeAnimView.startAnimations(itemwidth);
                        }
                    }
                });

                // Lets the list ask to close the comment box; it returns false when the box was
                // never inflated, otherwise whatever hide reports.
                recyclerView.setHideCommentViewListener(() -> {
                    if (mCommentView == null) {
                        return false;
                    }

                    return mCommentView.hide();
                });

                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Subclasses get every scroll through onListScrolled along with the list
                        // fragment's total scroll offset.
                        onListScrolled(recyclerView, dx, dy, mMomentListFragment.getScrollY());
                        // The header info view's screen position, written into the shared
                        // two-element array, decides which upload indicator is visible.
                        mHeaderView.headerInfoIndicator.getLocationOnScreen(mHeaderViewLocation);//用戶信息view

                        if (mLikeAnimView != null && mLikeAnimView.getVisibility() == View.VISIBLE) {//点赞的动画, 滚动时会改变margintop
                            // Keeps the like animation pinned to its item: scrolling down by 30 px
                            // lowers topMargin by 30, moving the view up with the content.
                            mLikeViewParams.topMargin -= dy;
                            mLikeAnimView.requestLayout();
                        }
                        //顶部progress bar的逻辑
                        if (mHeaderViewLocation[1] >= mBarHeight) {
                            // The header's info view is still below the top bar, so the header's
                            // own upload state is on screen and the top badge is hidden.
                            if (mUploadProgress.getVisibility() != View.GONE) {
                                mUploadProgress.setVisibility(View.GONE);
                            }
                            mTopViewVisible = false;
                        } else {
                            // Once the header has scrolled under the bar, the top badge copies the
                            // header state view's visibility so upload progress stays visible.
                            if (mHeaderView.uploadStateView.getVisibility() != mUploadProgress.getVisibility()) {
                                mUploadProgress.setVisibility(mHeaderView.uploadStateView.getVisibility());
                            }
                            mTopViewVisible = true;
                        }
                        // The video and like-animation containers scroll by the same delta as the
                        // list so their children move with the items beneath them.
                        if (mVideoContainer.getVisibility()==View.VISIBLE) {
                            mVideoContainer.scrollBy(dx, dy);
                        }
                        if (mLikeAnimContainer.getVisibility() == View.VISIBLE) {
                            mLikeAnimContainer.scrollBy(dx, dy);
                        }
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        if(newState == RecyclerView.SCROLL_STATE_IDLE){//停止滑动
                            // Only after scrolling stops does the list fragment run
                            // postCenterMoment, so playback is not restarted on every frame.
                            mMomentListFragment.postCenterMoment();
                        }
                        super.onScrollStateChanged(recyclerView, newState);
                    }
                });
            }
        });

        // Besides the list fragment's own handling, it trims page-1 results, cancels the delayed
        // loading view and shows the error view when needed.
        fragment.setLoadListener(new MomentListFragment.MomentLoadListener() {
            @Override
            public void onLoadFinished(int pageNumber, boolean isRequestNewData) {
            }

            @Override
            public void onLoadSucceeded(MomentListResult result, int page, boolean isRequestNewData) {
                if (AndroidUtils.isActivityDestroyed(getActivity())) {
                    return;
                }

                // A page-1 load that requests new data is the initial load; its failures do not
                // replace the screen with the error view.
                final boolean isLatestTime = (page == 1 && isRequestNewData);
                if (result.isSuccess()) {

                    if (page == 1) {//去除rendertype = 3 和 10 的item
                        // A fast page-1 success cancels the delayed loading runnable so the
                        // loading view never flashes.
                        mHandler.removeCallbacks(mShowEmptyRunnable);
                        // Each helper removes just the first item with its render type, leaving
                        // any later ones in the list.
                        removeRenderType3Items(result);
                        removeRenderType10Items(result);
                        updatePublishVisibility();
                        onFirstContentLoaded();//加载广告和引导
                    }
                } else {
                    if (!isLatestTime) {
                        showErrorView();
                    }
                }
            }

            @Override
            public void onLoadFailed(int page, boolean isRequestNewData) {
                final boolean isLatestTime = (page == 1 && isRequestNewData);

                if (!isLatestTime) {
                    showErrorView();
                }
            }
        });
    }

    /**
     * Hook for subclasses, called on each list scroll with the list's total scroll offset; empty
     * here.
     */
    protected void onListScrolled(RecyclerView recyclerView, int dx, int dy,int scrollY) {

    }

    /**
     * 加载完列表第一页数据
     */
    private void onFirstContentLoaded() {
        // Runs after each page-1 success; the ad request (type 8) and guide load run only the
        // first time, while hiding the empty view runs every time.
        if (AndroidUtils.isActivityDestroyed(getActivity())) {
            return;
        }

        if (mIsFirstLoad) {
            AdRequests.createRequest(8).load();
            mGuideHelper.loadGuide(this);
            mIsFirstLoad = false;
        }

        if (mEmptyView != null && mEmptyView.getVisibility() != View.GONE) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Iterates with an Iterator so removal is legal while looping; the break stops after the first
     * match with render type 3. Null or empty feeds are left alone.
     */
    private void removeRenderType3Items(MomentListResult result) {
        if (!CollectionUtils.isEmpty(result.mFeedItems)) {
            Iterator<MomentFeedItem> itemIterator = result.mFeedItems.iterator();
            while (itemIterator.hasNext()) {
                MomentFeedItem item = itemIterator.next();
                if (item.mRenderType == 3) {
                    itemIterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Same as removeRenderType3Items for render type 10: only the first match is removed.
     */
    private void removeRenderType10Items(MomentListResult result) {
        if (!CollectionUtils.isEmpty(result.mFeedItems)) {
            Iterator<MomentFeedItem> itemIterator = result.mFeedItems.iterator();
            while (itemIterator.hasNext()) {
                MomentFeedItem item = itemIterator.next();
                if (item.mRenderType == 10) {
                    itemIterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Sizes the single video view to match a moment's picture area. The view is square and muted;
     * its horizontal margins are the item's side spacing plus the picture margin on each side.
     */
    private void initVideoView(View root) {
        mVideoView = (IjkVideoView) root.findViewById(R.id.video_view);
        Resources res = getResources();
        int leftSpace = res.getDimensionPixelSize(R.dimen.time_home_adapter_item_left_size);
        int rightSpace = res.getDimensionPixelSize(R.dimen.time_home_adapter_item_content_right_margin);
        int picMargin = res.getDimensionPixelSize(R.dimen.time_home_adapter_item_content_picture_margin);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mVideoView.getLayoutParams();

        if (params != null) {
            params.leftMargin = leftSpace + picMargin;
            params.rightMargin = rightSpace + picMargin;
            // Width is the screen width minus both side spaces and two picture margins, e.g. 1080
            // - 40 - 40 - 2 × 10 = 980, and the height is set to that same 980 to match aspect
            // ratio 1.
            int width = ScreenUtils.getScreenWidth() - leftSpace - rightSpace - picMargin * 2;
            params.height = width;
        }

        mVideoView.setShowErrorDialog(false);
        mVideoView.setAspectRatio(1);
        // Every prepared player loops with volume 0, so feed videos play silently and keep playing
        // while shown.
        mVideoView.setOnPreparedListener(iMediaPlayer -> {
            if (iMediaPlayer != null) {
                iMediaPlayer.setLooping(true);
                iMediaPlayer.setVolume(0, 0);
            }
        });
    }

    //停止播放
    private void stopVideoAt(int position) {
        // Stops only if the given position is the one playing and not the -1 sentinel;
        // releaseWithoutStop frees the player, and both the view and its container become
        // invisible.
        if (position == mPlayingPosition && position != -1) {
            mPlayingPosition = -1;
            mVideoView.releaseWithoutStop();
            mVideoView.setVisibility(View.INVISIBLE);
            mVideoContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Compares by moment id, not position, so deleting a moment stops the video even after the
     * list has shifted.
     */
    public void onMomentDeleted(String momentId) {
        if (mPlayingMoment != null && TextUtils.equals(mPlayingMoment.getMomentId(), momentId)) {
            //被删除的是正在播放的视频
            stopVideo();
        }
    }

    public void stopVideo() {
        stopVideoAt(mPlayingPosition);
    }

    //播放视频
    public void playVideo(int position, Moment moment, float y) {
        // Playback restarts when nothing is playing, or when a different position is requested
        // while on Wi-Fi; on mobile data a playing video is not switched to another position.
        if (!mVideoView.isPlaying() ||
                (position != mPlayingPosition && NetworkUtils.isWifi(getActivity()))) {

            // Moments whose video gives no URI leave the player as is; the position and moment
            // fields below are still updated.
            Uri videoUri = ToolUtils.getVideoUri(moment.getVideo());
            if (videoUri != null) {
                // The previous stream is stopped and the container scroll reset before the view is
                // placed at y, so the new video starts exactly over its item.
                mVideoView.stopPlayback();
                mVideoContainer.scrollTo(0,0);
                mVideoView.setY(y);
                mVideoView.toggleRender();
                mVideoView.setVisibility(View.VISIBLE);
                mVideoContainer.setVisibility(View.VISIBLE);

                String videoPath = videoUri.toString();
                // Path setup is posted to the view's queue so it runs after the visibility change;
                // by then the activity may be destroyed, so that is checked first.
                mVideoView.post(() -> {
                    if (AndroidUtils.isActivityDestroyed(getActivity())) {
                        return;
                    }
                    if (videoPath.startsWith("http://") || videoPath.startsWith("https://")) {
                        // Remote videos are played through the video cache's proxy URL; local
                        // paths are used directly.
                        String proxyPath = VideoCacheHelper.getProxyUrl(videoPath);
                        mVideoView.setVideoPath(proxyPath);
                    } else {
                        mVideoView.setVideoPath(videoPath);
                    }

                    mVideoView.requestFocus();
                    mVideoView.start();
                });
            }
        }

        // These are recorded even when the condition above was false, so they follow the latest
        // visible moment rather than what is actually playing.
        mPlayingPosition = position;
        mPlayingMoment = moment;
    }

    /**
     * Event type 0 stops the current video, 1 stops only if the given position is playing, and 2
     * stops if the given moment id is playing; other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentActionEvent event) {
        if (event.type == 0) {
            stopVideo();
        } else if (event.type == 1) {
            stopVideoAt(event.position);
        } else if (event.type == 2) {
            onMomentDeleted(event.momentId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VisibleMomentEvent event) {
        // Each visible-moment event goes to playVideo, which decides whether to restart playback
        // at the new offset.
        playVideo(event.position, event.moment, event.offsetY);
    }

    /**
     * Reused for every getLocationOnScreen call in the scroll listener so no array is allocated
     * per frame.
     */
    private int[] mHeaderViewLocation = new int[2];

    /**
     * Inflates the empty view if needed and shows its loading state; loadFirstData delays it and
     * success or error paths cancel it.
     */
    private Runnable mShowEmptyRunnable = () -> {
        inflateEmptyView();
        mEmptyView.showLoading();
    };

    private void loadFirstData() {
        // The loading view appears only if page 1 has not succeeded within 100 ms.
        mHandler.postDelayed(mShowEmptyRunnable, 100);
        loadHomeData(true);
    }

    /**
     * Cancels the pending loading view first so it cannot replace the error state a moment later.
     */
    private void showErrorView() {
        mHandler.removeCallbacks(mShowEmptyRunnable);
        inflateEmptyView();
        mEmptyView.showError(v -> {
            // Retry reads the current baby again; with id 0 it refreshes the baby list, and only a
            // failed refresh shows the error view again, since the success callback does nothing
            // here.
            mBabyId = BabyManager.getInstance().getCurrentBaby().babyId;
            if (mBabyId == 0) {
                BabyManager.getInstance().refreshBabies(new ResultCallback<BabyList>() {
                    @Override
                    public void onSuccess(BabyList babyList) {
                    }

                    @Override
                    public void onError(Exception e) {
                        showErrorView();
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            } else {
                loadHomeData(false);
            }
        });
    }

    /**
     * Inflates the empty-view stub once; later calls return at once because mEmptyView is set.
     */
    private void inflateEmptyView() {
        if (mEmptyView == null) {
            ViewStub vsEmpty = (ViewStub) mRoot.findViewById(R.id.vs_empty_view);
            vsEmpty.inflate();
            mEmptyView = (EmptyView) mRoot.findViewById(R.id.empty_view);
        }
    }

    /**
     * Written by the scroll listener: true once the header info view is above the top bar, letting
     * progress updates also change the top badge.
     */
    private boolean mTopViewVisible;

    /**
     * Controller of upload progress state in [TimeAbsHomeFragment]
     */
    private void updateUploadProgress(int state, float progress, int failCount, int finishedCount, int totalCount) {
        // The header state is updated first, because the top badge copies the visibility of the
        // header's state view.
        mHeaderView.updateUploadState(state, progress, failCount, finishedCount, totalCount);
        // State 1 always hides the top badge. Other states copy the header state view's visibility
        // only while the header is scrolled away, then set text and icons for states 2, 4 and 8.
        if (state == 1) {
            mUploadProgress.setVisibility(View.GONE);
        } else {
            if (mTopViewVisible && mHeaderView.uploadStateView.getVisibility() != mUploadProgress.getVisibility()) {
                mUploadProgress.setVisibility(mHeaderView.uploadStateView.getVisibility());
            }
            if (state == 2) {
                // Progress is a fraction turned into a percent and capped at 99: 0.456 gives 45,
                // and 1.0 gives 100, which becomes 99.
                int p = (int) (progress * 100f);
                if (p >= 100) {//progress最大到99
                    p = 99;
                }
                mUploadProgress.setText(getString(R.string.upload_progress, p));
                mUploadProgress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.social_ic_funfalt_upload, 0, R.drawable.social_ic_glo_arrow_small_black, 0);
            } else if (state == 4) {
                // failCount comes from PublishProgressEvent and is formatted into the
                // failure text.
                mUploadProgress.setText(getString(R.string.upload_fail, failCount));
                mUploadProgress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.social_ic_funfalt_fail, 0, R.drawable.social_ic_glo_arrow_small_black, 0);
            } else if (state == 8) {
                mUploadProgress.setText(getString(R.string.upload_stop));
                mUploadProgress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shequ_ic_schedule_pause, 0, R.drawable.social_ic_glo_arrow_small_black, 0);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mHeaderView.pauseSync();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mLastResumeTime is the server time of the last loadHomeData, so this measures time since
        // the last load, not since the last resume.
        if (mLastResumeTime > 0 && TimeUtils.getServerTimeMillis() - mLastResumeTime > 14400000) {
            // 距离上次加载home数据已经超过4小时，重新加载数据
            loadHomeData(false);
        }
        // Gives the list a chance to start the centered video again, since onPause stopped
        // playback.
        mMomentListFragment.postCenterMoment();

        // If the reward popup is still open on return, it is asked to request its reward again.
        if (mRewardPopup.isShowing()) {
            mRewardPopup.requestReward();
        }

        // Invite prompt: when the stored growth-change count for this baby equals a configured
        // trigger count and that count has not been shown for this baby, the invite target opens
        // with the baby's invite code.
        int count = PreferenceUtils.getInt(getContext(),"click_growth_change_count_"+mBabyId);
        if (count>0) {
            InviteRule rule = GsonUtils.fromJson(ConfigManager.getString2("invite_father_info",""),InviteRule.class);

            // Needs a loaded home result with baby info and an invite code, a baby without hasBa
            // set, and a config rule with trigger counts and a non-empty target; otherwise nothing
            // opens.
            if (mHomeResult !=null&& mHomeResult.mBabyInfo!=null && mHomeResult.mBabyInfo.inviteCode!=null && !mHomeResult.mBabyInfo.hasBa&&rule!=null&& rule.triggerCounts!=null&&!TextUtils.isEmpty(rule.target)){
                for(int i : rule.triggerCounts){
                    // Stores the count it fired for, e.g. triggers [3, 10] and count 3 open once;
                    // later resumes at count 3 skip, and count 10 opens again.
                    if (count == i && PreferenceUtils.getInt(getContext(),"show_growth_change_count_"+mBabyId) != i){
                        HBRouter.open(getActivity(),rule.target+"?invite_code=" + mHomeResult.mBabyInfo.inviteCode);
                        PreferenceUtils.putInt(getContext(),"show_growth_change_count_"+mBabyId,i);
                    }
                }
            }
        }

    }

    @Override
    public void onPause() {
        //停止点赞动画
        pauseLikeAnim(true);
        super.onPause();
        // The like animation is paused before super.onPause, and a playing video is stopped, not
        // released; onResume relies on the list to start it again.
        if (mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mHeaderView.resumeSync();
    }

    /**
     * 主要请求 time/home和momentList数据
     */
    protected void loadHomeData(final boolean isFirstPage) {
        // Any playing video is stopped first, since its position refers to the list before the
        // reload.
        stopVideo();

        // Baby id 0 goes straight to the error view and neither request is started.
        mBabyId = BabyManager.getInstance().getCurrentBaby().babyId;
        if (mBabyId == 0) {

            showErrorView();
        } else {
            // The header loads the home result while the list loads page 1 below; the two requests
            // run independently.
            mHeaderView.loadHomeData(isFirstPage, new ResultCallback<TimeHomeResult>() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(TimeHomeResult result) {
                    // A null or unsuccessful result is dropped without an error view; the list may
                    // still show its own content.
                    if (result == null || !result.isSuccess()) {
                        return;
                    }
                    mHomeResult = result;
                    // The shot GIF URL from the result is handed to the publish helper.
                    mPublishHelper.setShootImageUrl(result.mShotGif);
                    showSpecialDayIfNeeded();
                    onHomeDataLoaded(result);

                    // The server's publish permission overwrites the cached value on the current
                    // baby, and the bottom publish button is updated to match.
                    if (BabyManager.getInstance().getCurrentBaby().hasPublishPermission() != result.hasPublishPermission()) {//同步当前宝宝的发布权限
                        BabyManager.getInstance().getCurrentBaby().canPublish = result.hasPublishPermission();
                        updatePublishVisibility();
                    }

                    NotificationReminderHelper.showNotificationReminder(getActivity());
                    // When the guide helper shows the publish guide, its callback simulates a tap
                    // on the publish button through onClick.
                    mGuideHelper.showPublishGuide(TimeAbsHomeFragment.this, result.isShowGuide_440s2, () -> {//弹出引导发布页面
                        if (mLottieAnimationView != null) {
                            onClick(mLottieAnimationView);
                        }
                    });
                    // more info also decides the list footer; on special days with like images the
                    // images are fetched once for the like animation.
                    if (mHomeResult.mMoreInfo!=null){
                        mMomentListFragment.setAdapterFooter(mHomeResult.mMoreInfo.isSpecialDay);
                        if (mHomeResult.mMoreInfo.isSpecialDay&&!CollectionUtils.isEmpty(mHomeResult.mMoreInfo.likeImgs)){
                            if (!mFetchBitmapLoading){
                                mBitmaps = new ArrayList<>();
                                mFetchBitmapLoading = true;
                                // Images are loaded on a plain thread because getSync blocks; the
                                // context is checked once before the loop starts.
                                new Thread(){
                                    @Override
                                    public void run() {
                                        if (getContext()!=null){
                                            int size = AndroidUtils.dp2px(40.0F);
                                            for (String url : mHomeResult.mMoreInfo.likeImgs){
                                                // Each image is resized to 40 dp square; results
                                                // that are not BitmapDrawables are skipped, so the
                                                // list can be shorter than the URL list.
                                                Object image = ImageLoader.with(getContext()).load(url).resize(size,size).getSync();
                                                if (image instanceof BitmapDrawable){
                                                    mBitmaps.add(((BitmapDrawable) image).getBitmap());
                                                }
                                            }
                                        }
                                    }
                                }.start();
                            }
                        }

                    }
                }

                @Override
                public void onError(Exception e) {
                    // Errors on the initial load stay silent; later reloads show the error view.
                    if (!isFirstPage) {
                        showErrorView();
                    }
                }
            });
            // The baby id is set on the list fragment before loadPage so page 1 is requested for
            // the new baby.
            mMomentListFragment.setBabyId(mBabyId);

            mMomentListFragment.loadPage(1, isFirstPage);
            mLastResumeTime = TimeUtils.getServerTimeMillis();
        }
    }

    /**
     * Hook for subclasses, called after each successful home result once the special-day check has
     * run; empty here.
     */
    protected void onHomeDataLoaded(TimeHomeResult result) {
    }

    private void showSpecialDayIfNeeded() {
        if (mHomeResult == null) {
            return;
        }

        if (TextUtils.isEmpty(mHomeResult.mBabyInfo.specialDay)
                || PreferenceUtils.getBoolean(getContext(), mCurrentDate + mBabyId)) {
            // Hidden when the baby has no special-day text or the banner was already dismissed
            // today for this baby; otherwise shown.
            hideSpecialDay();
        } else {
            showSpecialDay();
        }
    }

    public void hideSpecialDay() {
        if (mSpecialDayContainer != null) {
            // The dismissal is recorded only if the banner was inflated, so hiding before the
            // first showing leaves no record.
            PreferenceUtils.putBoolean(getContext(), mCurrentDate + mBabyId, true);
            mSpecialDayContainer.setVisibility(View.GONE);
        }
    }

    private void showSpecialDay() {
        // Babies without the can_publish permission never see the banner, since it leads to
        // publishing.
        if (!BabyManager.getInstance().getCurrentBaby().hasPermission("can_publish")) {
            return;
        }
        inflateSpecialDay();
        mSpecialDayContainer.setVisibility(View.VISIBLE);
        mSpecialDayAvater.setVisibility(View.VISIBLE);
        ((View) mSpecialDayText.getParent()).setVisibility(View.VISIBLE);
        mSpecialDayText.setText(mHomeResult.mBabyInfo.specialDay);

        // Uses a moment published today as the avatar when MomentListEvent supplied one; otherwise
        // the default drawable.
        if (mSpecialDayAvaterPath == null) {
            mSpecialDayAvater.setImageResource(R.drawable.social_img_normal);
        } else {
            ImageLoader.with(getContext()).load(mSpecialDayAvaterPath).placeholder(R.drawable.social_img_normal).circleCrop().into(mSpecialDayAvater);
        }

    }

    private void inflateSpecialDay() {
        if (mSpecialDayContainer == null) {
            ViewStub stub = (ViewStub) mRoot.findViewById(R.id.vs_special_day);
            stub.inflate();
            mSpecialDayContainer = mRoot.findViewById(R.id.ll_time_home_special_day_and_new_pic_container);
            mSpecialDayText = (TextView) mRoot.findViewById(R.id.tv_baby_special_day);
            mSpecialDayAvater = (ImageView) mRoot.findViewById(R.id.iv_special_avatar);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentListEvent e) {
        // Stops on a destroyed activity or an empty list. Among the rest, the last pair whose
        // timestamp falls on today sets the avatar path.
        if (AndroidUtils.isActivityDestroyed(getActivity()) || CollectionUtils.isEmpty(e.moments)) {
            return;
        }

        // Current time in seconds, since the pair timestamps are compared as seconds.
        long t = System.currentTimeMillis() / 1000;

        for (StringLongPair pair : e.moments) {
            if (TimeUtils.isSameDaySeconds(pair.timestamp, t)) {
                mSpecialDayAvaterPath = "file://" + pair.name;
            }
        }

        // The path is kept even when the banner is not inflated yet; showSpecialDay loads it
        // later.
        if (mSpecialDayAvaterPath != null) {
            if (mSpecialDayAvater != null) {
                ImageLoader.with(getContext()).load(mSpecialDayAvaterPath).placeholder(R.drawable.social_img_normal).circleCrop().into(mSpecialDayAvater);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until the first home result arrives.
        if (mHomeResult == null) {
            return;
        }
        int id = v.getId();
        // Both publish controls take the same path: analytics, hide the new-picture hint and the
        // special-day banner, open the chooser, then stop the Lottie animation on frame 1.
        if (id == R.id.lottie_publish_view
                || id == R.id.iv_bottom_publish_bg) {
            analyse("首页-右下角上传");
            mHeaderView.hideNewPictureHint();
            hideSpecialDay();
            mPublishHelper.openPostChooser(PostMomentHelper.availablePostTypes());
            mLottieAnimationView.cancelAnimation();
            mLottieAnimationView.setFrame(1);
        } else if (id == R.id.tv_right_top_upload_container) {
            // The top badge opens the same post page as the header's upload state view.
            mHeaderView.uploadStateView.openPostPage();
        }
    }

    private void updatePublishVisibility() {
        // Visibility follows the cached permission on the current baby, which loadHomeData updates
        // from the server.
        if (BabyManager.getInstance().getCurrentBaby().hasPublishPermission()) {
            mBottomPublishView.setVisibility(View.VISIBLE);
        } else {
            mBottomPublishView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When showing, the list is asked for its centered moment and guides are loaded again;
        // when hidden, the video stops. Skipped if the view does not exist.
        if (getView() != null) {
            if (!hidden) {
                mMomentListFragment.postCenterMoment();
                mGuideHelper.loadGuide(this);
            } else {
                stopVideo();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Matches the register call in onCreateView; pending loading and keyboard listeners are
        // also removed so they do not outlive the view.
        EventBus.getDefault().unregister(this);
        pauseLikeAnim(false);
        mHandler.removeCallbacks(mShowEmptyRunnable);
        //移除评论键盘监听
        if (mCommentView != null) {
            mCommentView.removeKeyboardListener();
        }
        mHeaderView.release();
        super.onDestroyView();
    }

    private void pauseLikeAnim(boolean pause) {
        if (mLikeAnimView != null) {
            mLikeAnimView.cancelAnimations(pause);
        }
    }

    /**
     * 点赞动画
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PositionEvent e) {
        // Resets container scroll so setY places the animation relative to the current screen,
        // then shows both views.
        mLikeAnimContainer.scrollTo(0, 0);
        mLikeAnimContainer.setVisibility(View.VISIBLE);
        mLikeAnimation.setVisibility(View.VISIBLE);

        // The listener removes itself when the animation ends, so repeated like events do not pile
        // up listeners; the views are hidden only if the activity is still alive.
        mLikeAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLikeAnimation.removeAnimatorListener(this);
                if (!AndroidUtils.isActivityDestroyed(getActivity())) {
                    mLikeAnimContainer.setVisibility(View.INVISIBLE);
                    mLikeAnimation.setVisibility(View.GONE);
                }
            }
        });
        mLikeAnimation.setY(e.position);
        mLikeAnimation.playAnimation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EmptyEvent e) {
        // Any empty event closes the comment box, if it was inflated.
        if (mCommentView != null) {
            mCommentView.hide();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PublishProgressEvent e) {
        // Upload progress events only forward their fields; visibility rules are in
        // updateUploadProgress.
        updateUploadProgress(e.state, e.progress, e.failCount, e.finishedCount, e.totalCount);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CategoryListEvent e) {
        // Events without a category are ignored, as are those after the activity is gone.
        if (e.category == null) {
            return;
        }
        if (AndroidUtils.isActivityDestroyed(getActivity())) {
            return;
        }

        // The list fragment queries local posts; the callback runs later, so the activity is
        // checked again.
        mMomentListFragment.queryPosts(new com.obterel.yuerbao.time.post.db.ResultCallback<PublishState>() {
            @Override
            public void onResult(PublishState o) {
                if (AndroidUtils.isActivityDestroyed(getActivity())) {
                    return;
                }

                // The reward popup is shown when the query reports state 1 or finds no posts.
                if (o.state == 1) {
                    showPublishGuide(e);
                }

            }

            @Override
            public void onEmpty() {
                if (AndroidUtils.isActivityDestroyed(getActivity())) {
                    return;
                }

                showPublishGuide(e);
            }
        });
    }

    private void showPublishGuide(CategoryListEvent e) {
        // Shows the popup with the category and its items; the share listener is replaced on each
        // call.
        mRewardPopup.show(e.category, e.items);
        mRewardPopup.setShareClickListener(v -> {//发布一条动态后, 动态图的分享
            analyse("上传完成引导分享按钮点击");
            if (mRewardPopup.getRedPack() != null){
                String url = mRewardPopup.getRedPack().targetUrl;
                // A target URL containing the moment-share path shares the published moment in the
                // list; any other URL is opened by the URL router. Nothing happens without a red
                // pack.
                if(url != null && url.contains("yb/time/share_moment")) {
                    mMomentListFragment.share(e.category.moment);
                }else {
                    UrlRouter.openUrl(url, getActivity());
                }
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPublishedEvent event) {
        // Once at least one moment is published the special-day banner is dismissed for today.
        if (!CollectionUtils.isEmpty(event.moments)) {
            hideSpecialDay();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentEvent e) {
        // Counts published moments per baby in preferences; the invite check below uses the new
        // total.
        int count = PreferenceUtils.getInt(getActivity(),"publish_moment_count_"+mBabyId);
        PreferenceUtils.putInt(getActivity(),"publish_moment_count_" + mBabyId, count+1);
        InviteRule rule = GsonUtils.fromJson(ConfigManager.getString2("invite_father_info",""),InviteRule.class);
        if (mHomeResult !=null&& mHomeResult.mBabyInfo!=null &&mHomeResult.mBabyInfo.inviteCode!=null && !mHomeResult.mBabyInfo.hasBa&&rule!=null&& rule.triggerCounts!=null&&!TextUtils.isEmpty(rule.target)){
            for(int i : rule.triggerCounts){
                // Unlike onResume, no shown count is stored here, so only reaching the exact
                // trigger count opens the invite target.
                if (count+1 == i){
                    HBRouter.open(getActivity(),rule.target+"?invite_code=" + mHomeResult.mBabyInfo.inviteCode);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ThemeChangedEvent e) {
        updateTheme();
    }

    private void updateTheme() {

        // Without a theme the default Lottie button is shown; with one, the theme icon replaces it
        // when present.
        MomentTheme theme = ThemeManager.getInstance().getMomentTheme();
        if (theme == null) {//显示默认的发布按钮
            showDefaultBottomPublish();
        } else {
            // A theme icon hides the Lottie animation; without one, the default button and its
            // daily animation come back.
            if (theme.publishMomentIcon!= null && mBottomPublishBg != null) {//如果背景图不为空, 展示, 否则展示默认的bottom图, 同时去掉lottie动画
                mBottomPublishBg.setImageDrawable(theme.publishMomentIcon);
                mLottieAnimationView.setVisibility(View.GONE);
            }else{
                showDefaultBottomPublish();
            }
            // The header's invite button takes the theme icon only if the header has one;
            // subclasses then get onThemeChanged.
            if (mHeaderView.getInviteButton() != null){
                mHeaderView.getInviteButton().setIcon(theme.inviteIcon);
            }
            onThemeChanged(theme);
        }

    }

    private void showDefaultBottomPublish() {
        // Called before either view is set only if an early theme event arrives; the null checks
        // cover that.
        if (mBottomPublishBg == null || mLottieAnimationView == null) {
            return;
        }

        mLottieAnimationView.setVisibility(View.VISIBLE);
        long curTodayStartMills = DateUtils.getTodayStartMillis();//今天的零点

        FragmentActivity activity = getActivity();
        // Start-of-day millis of the last visit, 0 if none.
        long lastEnterTodayStartMills = PreferenceUtils.getLongOrDefault(activity, "last_enter_time_home_date", 0L);
        // The Lottie animation plays only on the first visit each day; later visits the same day
        // show it idle.
        if (lastEnterTodayStartMills != curTodayStartMills) { // 今天第一次进入
            mLottieAnimationView.playAnimation();
            PreferenceUtils.putLong(activity, "last_enter_time_home_date", curTodayStartMills);
        }

    }

    /**
     * Hook for subclasses to apply a non-null theme; empty here.
     */
    protected void onThemeChanged(MomentTheme theme) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BabyChangeEvent e) {
        // Baby changes may arrive after the fragment is gone; otherwise the like animation is
        // paused before any reload.
        if (ViewHelper.isFragmentDead(this)) {
            return;
        }
        pauseLikeAnim(true);

        // Type 2 reloads when the current baby differs from the loaded one; types 5 and 6 reload
        // for the loaded baby, type 7 for a different one, and type 3 when no baby was loaded or a
        // different one changed.
        if (e.type == 2 && BabyManager.getInstance().getCurrentBaby().babyId != mBabyId) {
            mRewardPopup.hide();
            loadHomeData(false);
        } else if (e.type == 5 && e.babyId == mBabyId) {
            loadHomeData(false);
        } else if (e.type == 7 && e.babyId != mBabyId) {
            loadHomeData(false);
        } else if (e.type == 8) {
            // Type 8 for another baby hides the reward popup and reloads; unless it is the baby's
            // first add, a dialog first offers to sync family relations for that baby.
            if (e.babyId != mBabyId) {
                mRewardPopup.hide();
                if (!e.isFirstAdd) {
                    YBDialog.Builder builder = new YBDialog.Builder(getActivity())
                            .setFullWidth()
                            .setIconRes(R.drawable.shequ_img_grow_popup_bear)
                            .setIconWidth(ScreenUtils.dpToPx(64))
                            .setIconHeight(ScreenUtils.dpToPx(73))
                            .setPadding(0, 0, 0, 0)
                            .setTitle("小提示")
                            .setMessage(e.relationSyncContent)
                            .setPositiveText(R.string.one_key_sync_baby_relationship)
                            .setPositiveListener((dialog, action) -> {
                                // Sends a relation-sync request for the baby id from the event;
                                // success or failure is shown as a toast if the activity is still
                                // alive.
                                BabyRelationSyncRequest request = new BabyRelationSyncRequest(e.babyId);
                                request.setCallback(new ResultCallback<ApiError>() {
                                    @Override
                                    public void onFinish() {

                                    }

                                    @Override
                                    public void onSuccess(ApiError apiError) {
                                        if (!AndroidUtils.isActivityDestroyed(getActivity())) {
                                            if (apiError.isSuccess()) {
                                                ToastUtils.showShortToast("亲友关系同步成功！");
                                            } else {
                                                ToastUtils.showShortToast(apiError.mMessage);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Exception e) {

                                    }
                                });
                                addRequest(request);
                            });
                    builder.build().show();
                }
                loadHomeData(false);
            }
        } else if (e.type == 3) {
            if (mBabyId == 0 || e.babyId != mBabyId) {
                loadHomeData(false);
            }
        } else if (e.type == 6 && e.babyId == mBabyId) {
            loadHomeData(false);
        } else if (e.type == 9 && e.babyId == mBabyId) {
            // Type 9 for the loaded baby only refreshes the publish button.
            updatePublishVisibility();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IntArrayEvent e) {
        if (e != null) {
            // Null events are ignored; the values are post types for dispatchPublishPosition.
            dispatchPublishPosition(e.values);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AddMomentResult.AddMomentResultHolder holder) {
        if (holder != null && holder.result != null) {
            // A non-null add result opens the post guide activity with its welfare state and
            // target URL as extras.
            Intent intent = new Intent(getContext(), MomentPostGuideActivity.class);
            intent.putExtra("state", holder.result.welfare_state);
            intent.putExtra("url", holder.result.welfare_target_url);
            startActivity(intent);
        }
    }

    public void dispatchPublishPosition(int[] postType) {
        if (mPublishHelper != null) {
            // Expects at least one post type: several open the chooser, and a single one skips it
            // and starts that type directly.
            if (postType.length > 1) {//如果长度 > 1, 弹一个postChooser, 选择发布图片还是视频
                mPublishHelper.openPostChooser(postType);
            } else {
                mPublishHelper.onPostTypeSelected(postType[0]);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StringPairEvent e) {
        if (!AndroidUtils.isActivityDestroyed(getActivity())) {
            // Guide ads are shown only while the activity is alive; the two strings pass through
            // unchanged.
            mGuideHelper.showAds(this, e.first, e.second);
        }
    }

    public static void showCompleteInfoDialog(String message, String url, Context context) {
        // Shows only with a non-empty message and a context, and only if the preference flag is
        // not yet set; the flag is set right after show, so it appears once per install whatever
        // the user chooses.
        if (!TextUtils.isEmpty(message) && context != null && !PreferenceUtils.getBoolean(context,"time_home_had_show_completet_info_dialog")){
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);

            TextView msg1 = new TextView(context);
            msg1.setTextColor(Color.parseColor("#333333"));
            msg1.setTextSize(16);
            msg1.setGravity(Gravity.CENTER);
            msg1.setText(message);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = layoutParams.rightMargin = AndroidUtils.dp2px(20.0F);
            container.addView(msg1,layoutParams);

            TextView msg2 = new TextView(context);
            msg2.setTextColor(Color.parseColor("#8f8f8f"));
            msg2.setTextSize(12);
            msg2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.social_ic_funfalt_integral,0,0,0);
            msg2.setGravity(Gravity.CENTER_VERTICAL);
            msg2.setText("完善后可免费获得5积分哦");
            msg2.setCompoundDrawablePadding(AndroidUtils.dp2px(3.0F));
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.topMargin = AndroidUtils.dp2px(12.0F);
            layoutParams.bottomMargin = AndroidUtils.dp2px(32.0F);
            container.addView(msg2,layoutParams);


            YBDialog.Builder builder = new YBDialog.Builder(context);
            builder.setTitle(R.string.small_tips)
                    .setCustomView(container)
                    .setIconHeight(AndroidUtils.dp2px(73.0F))
                    .setIconWidth(AndroidUtils.dp2px(64.0F))
                    .setFullWidth()
                    .setIconRes(R.drawable.shequ_img_grow_popup_bear)
                    .setPositiveText("去完善")
                    .setPositiveListener((dialog, action) -> {
                        // The positive button opens the URL from the send-comment result through
                        // the URL router.
                        UrlRouter.openUrl(url,context);
                    }).setMessage(message).setCanceledOnTouchOutside(false);
            builder.build().show();
            PreferenceUtils.putBoolean(context,"time_home_had_show_completet_info_dialog",true);
        }

    }
}
