/*
 * Drives the growth-record home page: a paged RecyclerView feed of moments inside a pull-to-zoom
 * layout, with a header for the current baby and fans, a recent-photo or fans-push prompt, a daily
 * entry, a sign-in button, a bottom ad and an inline comment box. Each successful page load stores
 * the result. On page one it rebuilds the header through the chain bindFansAvatars,
 * refreshBabyInfo, refreshEverydayEntry, refreshPublishPrompt. Locally posted moments come from a
 * post session obtained through MomentPostManager; if no session exists when a page arrives, the
 * page's cursor and timestamp are saved so onSessionReady can merge them later. EventBus events
 * for baby changes, ads and moment add, update and removal keep list and header current;
 * registration is in onCreateView and unregistration in h().
 */
package com.obterel.yuerbao.tool.time.home.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.event.BabyStateEvent;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.time.baby.BabyProfileActivity;
import com.obterel.yuerbao.tool.time.baby.BabyRelationChooseActivity;
import com.obterel.yuerbao.tool.time.baby.BabySwitchDialogFragment;
import com.obterel.yuerbao.tool.time.home.adapter.TimeRecordFeedAdapter;
import com.obterel.yuerbao.tool.time.home.model.Comment;
import com.obterel.yuerbao.tool.time.home.model.SendCommentResult;
import com.obterel.yuerbao.tool.time.home.model.TimeRecordFeed;
import com.obterel.yuerbao.tool.time.home.model.TimeRecordResult;
import com.obterel.yuerbao.tool.time.home.request.CommentSendRequest;
import com.obterel.yuerbao.tool.time.home.request.FansPushRequest;
import com.obterel.yuerbao.tool.time.home.request.TimeRecordHomeRequest;
import com.obterel.yuerbao.tool.time.home.widget.CommentView;
import com.obterel.yuerbao.tool.time.home.widget.ToolHomeGuideDialog;
import com.obterel.yuerbao.tool.time.post.MomentPostService;
import com.obterel.yuerbao.tool.time.post.activity.PostMultiMomentActivity;
import com.obterel.yuerbao.tool.time.post.callback.FeedLoadCallback;
import com.obterel.yuerbao.tool.time.post.event.FeedListEvent;
import com.obterel.yuerbao.tool.time.post.event.MomentAddedEvent;
import com.obterel.yuerbao.tool.time.post.event.MomentPostStateEvent;
import com.obterel.yuerbao.tool.time.post.event.MomentRemovedEvent;
import com.obterel.yuerbao.tool.time.post.event.MomentUpdatedEvent;
import com.obterel.yuerbao.tool.time.post.manager.MomentPostManager;
import com.obterel.yuerbao.tool.time.util.MomentPublisher;
import com.obterel.yuerbao.tool.tool.home.ToolChengZhangActivity;
import com.obterel.yuerbao.tool.tool.home.widget.PullZoomFrameLayout;
import com.obterel.yuerbao.tool.tool.home.widget.SignAnimationView;
import com.obterel.yuerbao.tool.tool.home.widget.ToolBarLayout;
import com.valsaro.android.account.UserAccountManager;
import com.valsaro.android.account.model.UserInfo;
import com.valsaro.android.adapter.ListAdapter2;
import com.valsaro.android.ads.AdInfo;
import com.valsaro.android.ads.AdManager;
import com.valsaro.android.ads.AdsLoadedEvent;
import com.valsaro.android.frame.FrameFragment;
import com.valsaro.android.frame.PageRequest;
import com.valsaro.android.frame.RequestListener;
import com.valsaro.android.frame.viewstrategy.PageRecycleView;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.valsaro.android.hbhybrid2.BaseWebActivity;
import com.valsaro.android.hbhybrid2.HybridNavigator;
import com.valsaro.android.imageloader.ImageLoadListener;
import com.valsaro.android.imageloader.ImageLoader;
import com.valsaro.android.netlibrary.callback.ApiRequestListener;
import com.valsaro.android.netlibrary.model.BaseModel;
import com.valsaro.android.utils.BlurUtils;
import com.valsaro.android.utils.DensityUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.utils.UrlHandler;
import com.valsaro.android.yuerbaobase.event.SignStateEvent;
import com.valsaro.android.yuerbaobase.widget.KeyboardHelper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页成长记录
 */
public class TimeRecordHomeFragment extends FrameFragment implements View.OnClickListener {

    /**
     * 最近一次成长相册发起推送时间 （发起过推送后一周内隐藏入口）
     */
    private final static String PREF_LAST_CHENGZHANG_PUSH_TIME = "time_record_last_push_time";

    /**
     * 最近一条底部广告内容
     */
    private final static String PREF_LAST_ADS_CONTENT = "time_record_last_ads_content";

    /**
     * 图片选择器code
     */
    private static final int REQUEST_PICKER = 101;

    /**
     * One day is 3600 × 24 × 1000 = 86,400,000 ms. refreshPublishPrompt multiplies it by 7, giving
     * the 604,800,000 ms window in which the fans-push entry stays hidden after a push.
     */
    private static final long DAY_IN_MILLISECONDS = 3600 * 24 * 1000L;

    /**
     * Taken from l() in b() and then used as the Context for preferences, image loading, the media
     * query and the relation dialog.
     */
    private Context mAppContext;
    /**
     * Refreshed in reloadFeed and after a pull-to-zoom. Its userId is appended to the date key
     * that records whether the daily entry was opened today.
     */
    private UserInfo mUser;
    /**
     * Id of the baby whose feed was last requested. onBabySwitch compares event ids against it to
     * choose between a full reload and a header refresh.
     */
    private long mBabyId;

    /**
     * 摄像头动画
     */
    private ImageView mIvCameraGif;

    /**
     * 最近拍摄的照片
     */
    private LinearLayout mLLPhotoContent;

    /**
     * 无新图片
     */
    private RelativeLayout mNewPictureDefault;

    /**
     * 粉丝推送
     */
    private LinearLayout mLlFansPush;
    /**
     * Tapping it sends a FansPushRequest for the current baby and starts the seven-day suppression
     * of this entry.
     */
    private TextView mTvFansPush;

    /**
     * Closing the recent-photo prompt stores the current time, so only photos taken after that
     * moment are offered again.
     */
    private ImageView mCloseNewPictureButton;

    private ImageView mIvGoToPublish;

    /**
     * Read once in d(). onKeyboardShown subtracts the keyboard height and the tapped item's
     * position from it to work out the scroll distance.
     */
    private int mScreenHeight;
    /**
     * Keyboard height last applied to the comment view's margin. The layout params are rewritten
     * only when a new height differs from this value.
     */
    private int mLastKeyboardHeight;

    private ToolBarLayout mToolBarLrayout;

    /**
     * 评论（回复）功能
     */
    private int[] lastLocation = new int[2];
    /**
     * One box shared by every feed item. Each onCommentClick replaces its send listener, and
     * onClick first calls hideIfShowing, using up the click if the box was open.
     */
    private CommentView mCommentView;

    /**
     * 顶部宝宝信息
     */
    private RoundedImageView mIvBabyAvatar;
    private View mTvBabyAvatarDot;
    private TextView mTvBabyNameLeft;
    private TextView mTvBabyDate;

    private View mViewBabySwitch;

    private TextView mTvBabyNameCenter;

    private View mViewFansContainer;
    private ImageView mIvBabyBg;
    private TextView mTvFansCount;
    private RoundedImageView mIvFirstAvatar;
    private RoundedImageView mIvSecondAvatar;
    /**
     * Shown instead of the fans count when the current baby's isManager flag is set.
     */
    private RoundedImageView mIvAvatarAdd;

    /**
     * 底部发布按钮
     */
    private ImageView mIvBottomPublish;

    /**
     * 关闭底部广告
     */
    private ImageView mIvBottomAdsClose;

    /**
     * Root view returned by createLayout. It holds the feed list at child index 0, and the list's
     * scroll position decides whether it may zoom.
     */
    private PullZoomFrameLayout mPullZoomFrameLayout;

    /**
     * Set true on the first successful response and never reset. While it is false, d() starts a
     * reload and shouldRequestWithEmptyView lets the empty view show.
     */
    private boolean mHasLoadiedFeed = false;

    /**
     * The anonymous PageRecycleView built in createViewStrategy. reloadFeed also reads and writes
     * its inherited mCanLoadMore field through reflection.
     */
    private PageRecycleView<Object, TimeRecordResult> mFeedPageView;
    /**
     * The 200dp profile area at the top of the header. d() hands it to mPullZoomFrameLayout as the
     * view to zoom, and tapping it opens BabyProfileActivity.
     */
    private View mHeaderTopView;

    /**
     * Page number of the last successful response. loadMomentsAfter refreshes the publish prompt
     * only when this is 1.
     */
    private int mLastLoadedPage;
    /**
     * Most recent successful response, or null before the first load. The header methods read its
     * mMoreInfo and mFeedBabyInfo.
     */
    private TimeRecordResult mTimeRecordResult;

    /**
     * 顶部工具栏背景
     */
    private ImageView mToolbarBg;
    private ImageView mToolbarBgForeground;
    private ImageView mEverydayView;
    /**
     * Hidden once the daily entry is opened, tracked by a preference keyed on today's date string
     * plus the user id.
     */
    private View mEverydayDot;
    private SignAnimationView mSignAnimationView;

    /**
     * Upload status area. It is visible with a moving arrow while posting, visible and clickable
     * with an error icon after a failure, and INVISIBLE otherwise.
     */
    private FrameLayout mUploadContainer;
    private ImageView mUploadHint;
    private TimeRecordFeedAdapter mFeedAdapter;

    /**
     * Request for the most recently created page. w() reloads recent photos only after this exists
     * and reports isFinished.
     */
    private TimeRecordHomeRequest mFeedRequest;
    /**
     * Today's date as a yyyyMMdd string, fixed when d() runs. With user id 42 the daily-entry key
     * is this string followed by 42.
     */
    private String mCurDate;

    /**
     * 从签到页面 返回
     */
    private boolean mSignRequest;

    /**
     * Created in d(). It supplies the post session used to merge locally posted moments and is
     * released in h().
     */
    private MomentPostManager mPostService;
    /**
     * Record time in milliseconds of the last item on the most recent page, saved when no post
     * session existed so onSessionReady can pass it to loadMomentsAfter. It is 0 when that page
     * had no items.
     */
    private long mMomentAddedTime;
    /**
     * Adapter cursor read before that page's items were added, saved together with
     * mMomentAddedTime for a delayed loadMomentsAfter.
     */
    private long mAddedCursor;

    /**
     * 加载feed时发布会话是否尚未连接
     */
    private boolean mPostingWhenFetchFeed = false;

    /**
     * Fetched lazily from mRecyclerView on the first getScrollOffset call and then cached.
     */
    private LinearLayoutManager mLayoutManager;

    /**
     * Same object as the page view's mRecycler, captured in createLayoutManager so keyboard
     * handling and scroll math can reach it.
     */
    private RecyclerView mRecyclerView;

    /**
     * 底部广告
     */
    private TextView mTvBottomAds;
    /**
     * First ad of the latest type-8 ad event, or null when that event had none. Its title is what
     * closing the ad stores.
     */
    private AdInfo mBottomAds;

    /**
     * Created once and reused. setupKeyboardHelper installs a new listener on every call, and h()
     * releases the helper.
     */
    private KeyboardHelper mKeyboardHelper;

    /**
     * Shows the guide dialog only once: the flag defaults to true and is written false right after
     * show is called, whether or not the dialog is later dismissed. super.b runs after this check.
     */
    @Override
    public void b(Bundle savedInstanceState) {
        mAppContext = l();

        boolean showHint = PreferenceUtils.getBoolean(mAppContext, "show_tool_guide", true);
        if (showHint) {
            ToolHomeGuideDialog.newInstance().show(o(), "ToolHomeGuideDialog");
            PreferenceUtils.putBoolean(mAppContext, "show_tool_guide", false);
        }

        super.b(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(TimeRecordHomeFragment.this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * After super.d, starts a feed load only if none has succeeded yet. It then wires the keyboard
     * helper, preloads the camera GIF that hideNewPicturePrompt shows, asks AdManager for type-8
     * ads (answered in handleAdsEvent) and fixes today's date key.
     */
    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        if (!mHasLoadiedFeed) {
            reloadFeed();
        }

        setupKeyboardHelper();

        //加载gif
        ImageLoader.with(TimeRecordHomeFragment.this).load(R.drawable.time_record_camera).asGif().preload();

        //请求广告
        AdManager.with(8).create().load();

        mCurDate = todayDateKeyString();

        // The header's top area is what the layout zooms. Ending a pull refreshes BabyManager and
        // the user before reloading the feed.
        mPullZoomFrameLayout.setRootView(mHeaderTopView);
        mPullZoomFrameLayout.setOnPullZoomEndListener(new PullZoomFrameLayout.PullZoomEndListener() {
            @Override
            public void onPullZoomEnd() {
                BabyManager.getInstance().refresh();
                mUser = UserAccountManager.getInstance().getUserInfo();
                reloadFeed();
            }
        });

        // onSuccess and w() call into mPostService, so it must exist before either first runs.
        mPostService = new MomentPostManager();

        mScreenHeight = DensityUtils.getScreenHeight(mAppContext);

    }

    @Override
    protected ViewStrategy createViewStrategy() {
        // Builds the list strategy whose hooks create the layout, header, adapter, page requests
        // and response handling. These hooks also assign many fragment fields, which stay null
        // until the framework calls them.
        mFeedPageView = new PageRecycleView<Object, TimeRecordResult>() {

            @Override
            protected RecyclerView.LayoutManager createLayoutManager() {
                LinearLayoutManager layoutManager = new LinearLayoutManager(mAppContext);
                layoutManager.b(LinearLayoutManager.VERTICAL);
                mRecyclerView = mRecycler;
                // On every scroll the toolbar fade is recomputed. Zoom is allowed only while
                // getScrollOffset returns exactly 0; any other value, including Integer.MAX_VALUE
                // and Integer.MIN_VALUE, disables it.
                mRecycler.a(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        updateToolbarAlpha();
                        if (getScrollOffset() == 0) {
                            mPullZoomFrameLayout.setZoomable(true);
                        } else {
                            mPullZoomFrameLayout.setZoomable(false);
                        }
                    }
                });

                return layoutManager;
            }

            @Override
            public View createLayout(LayoutInflater inflater, ViewGroup container) {
                // The page layout is inflated without attaching. The framework's own layout is
                // then created with it as container and added at child index 0, so the views
                // declared in the inflated layout come after the list in child order.
                mPullZoomFrameLayout = (PullZoomFrameLayout) inflater.inflate(R.layout
                        .tool_fragment_time_record_home, container, false);

                View oriLayout = super.createLayout(inflater, mPullZoomFrameLayout);

                mPullZoomFrameLayout.addView(oriLayout, 0);

                // clipToPadding false with 90dp of bottom padding lets items draw through the
                // padding, while the last item can still scroll 90dp above the bottom edge.
                mRecycler.setClipToPadding(false);
                mRecycler.setPadding(0, 0, 0, DensityUtils.dp2px(90));
                mRecycler.setBackgroundColor(Color.parseColor("#f2f4f6"));

                // All toolbar, upload, daily, sign, bottom-publish, ad and comment views are found
                // here. updateToolbarAlpha, onPostStateChanged and handleAdsEvent rely on this
                // having run.
                mToolbarBg = (ImageView)mPullZoomFrameLayout.findViewById(R.id.time_record_toolbar_bg);
                mToolBarLrayout = (ToolBarLayout)mPullZoomFrameLayout.findViewById(R.id.time_record_toolbar);
                mToolBarLrayout.setClickable(false);
                mToolbarBgForeground = (ImageView)mPullZoomFrameLayout
                        .findViewById(R.id.time_record_toolbar_bg_foreground);
                mUploadContainer = (FrameLayout)mPullZoomFrameLayout.findViewById(R.id.fl_upload_container);
                mUploadHint = (ImageView)mPullZoomFrameLayout.findViewById(R.id.iv_upload_hint);
                mEverydayView = (ImageView)mPullZoomFrameLayout.findViewById(R.id.iv_yuer_every_day);
                mEverydayDot = mPullZoomFrameLayout.findViewById(R.id.view_yuer_every_day_dot);
                mTvBabyNameCenter = (TextView)mPullZoomFrameLayout.findViewById(R.id.tv_baby_name_center);
                mSignAnimationView = (SignAnimationView)mPullZoomFrameLayout.findViewById(R.id.iv_sign);
                mIvBottomPublish = (ImageView)mPullZoomFrameLayout.findViewById(R.id.iv_bottom_publish);
                mIvBottomAdsClose = (ImageView)mPullZoomFrameLayout.findViewById(R.id.iv_time_record_close_bottom_ads);
                mTvBottomAds = (TextView)mPullZoomFrameLayout.findViewById(R.id.tv_time_record_bottom_ads);
                mCommentView = (CommentView)mPullZoomFrameLayout.findViewById(R.id.comment_view);

                // Clicks on these views go to onClick, which dispatches on the view id.
                mEverydayView.setOnClickListener(TimeRecordHomeFragment.this);
                mSignAnimationView.setOnClickListener(TimeRecordHomeFragment.this);
                mIvBottomPublish.setOnClickListener(TimeRecordHomeFragment.this);
                mIvBottomAdsClose.setOnClickListener(TimeRecordHomeFragment.this);

                mToolBarLrayout.setDisallowInterceptView(mViewBabySwitch);

                return mPullZoomFrameLayout;
            }

            @Override
            public View createHeader(LayoutInflater inflater, ViewGroup container) {
                View v = inflater.inflate(R.layout.tool_home_time_record_header, container, false);
                initHeaderView(v);
                return v;
            }

            // The empty view is used only until the first success; later refreshes keep the
            // current list on screen.
            @Override
            protected boolean shouldRequestWithEmptyView() {
                return !mHasLoadiedFeed;
            }

            /**
             * 初始化顶部view
             *
             * @param v header view
             */
            private void initHeaderView(View v) {

                // The profile top gets a fixed height of 200dp. It is also the zoom target.
                mHeaderTopView = v.findViewById(R.id.rl_profile_top);
                mHeaderTopView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtils.dp2px(200)));

                mViewBabySwitch = v.findViewById(R.id.baby_switch_view);
                mIvBabyAvatar = (RoundedImageView)v.findViewById(R.id.iv_baby_avatar);
                mTvBabyAvatarDot = v.findViewById(R.id.view_baby_avatar_dot);
                mTvBabyNameLeft = (TextView)v.findViewById(R.id.tv_baby_name_left);
                mTvBabyDate = (TextView)v.findViewById(R.id.tv_baby_date);

                //无新照片默认
                mNewPictureDefault = (RelativeLayout)v.findViewById(R.id.rl_new_picture_default);
                mLLPhotoContent = (LinearLayout)v.findViewById(R.id.ll_new_picture_show_content);
                mIvCameraGif = (ImageView)v.findViewById(R.id.iv_camera_gif);

                //粉丝推送
                mLlFansPush = (LinearLayout)v.findViewById(R.id.ll_fans_push_container);
                mTvFansPush = (TextView)v.findViewById(R.id.tv_fans_push);

                mIvGoToPublish = (ImageView)v.findViewById(R.id.iv_go_to_publish);

                mCloseNewPictureButton = (ImageView)v.findViewById(R.id.iv_close_new_picture);

                mIvBabyBg = (ImageView)v.findViewById(R.id.iv_baby_bg);
                mTvFansCount = (TextView)v.findViewById(R.id.tv_fans_count);
                mIvFirstAvatar = (RoundedImageView)v.findViewById(R.id.iv_fans_avatar_frist);
                mIvSecondAvatar = (RoundedImageView)v.findViewById(R.id.iv_fans_avatar_second);
                mIvAvatarAdd = (RoundedImageView)v.findViewById(R.id.iv_fans_avatar_add);
                mViewFansContainer = v.findViewById(R.id.view_fans_container);

                // Every header control routes to onClick. The whole top area opens the baby
                // profile, while the switch view opens the baby switch dialog.
                mViewBabySwitch.setOnClickListener(TimeRecordHomeFragment.this);
                mTvFansPush.setOnClickListener(TimeRecordHomeFragment.this);
                mIvGoToPublish.setOnClickListener(TimeRecordHomeFragment.this);
                mCloseNewPictureButton.setOnClickListener(TimeRecordHomeFragment.this);
                mViewFansContainer.setOnClickListener(TimeRecordHomeFragment.this);
                mNewPictureDefault.setOnClickListener(TimeRecordHomeFragment.this);
                mHeaderTopView.setOnClickListener(TimeRecordHomeFragment.this);

            }

            // Ignores the page argument and reads mCurrentPage. Page 1 asks with feed type 2 and
            // record time 0; later pages use feed type 1 and the adapter cursor divided by 1000,
            // the inverse of the ×1000 applied to record times in onSuccess. For example, a cursor
            // of 123,456,000 is sent as 123,456.
            @Override
            protected PageRequest<TimeRecordResult> createPageRequest(int page) {

                // Every page gets a new request object, which replaces the one w() checks.
                mFeedRequest = new TimeRecordHomeRequest();

                if (mCurrentPage == 1) {
                    mFeedRequest.setBabyId(mBabyId).setFeedType(2).setRecordTime(0);
                } else {
                    mFeedRequest.setBabyId(mBabyId).setFeedType(1).setRecordTime(mFeedAdapter.getCursor() / 1000);
                }
                return mFeedRequest;
            }

            @Override
            protected RequestListener<TimeRecordResult> generateRequestListener() {

                // onComplete does nothing, and onError only hides the empty view, leaving
                // mCurrentPage and the stored result unchanged.
                return new RequestListener<TimeRecordResult>() {

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSuccess(TimeRecordResult result) {

                        // A response with success false only shows its message. Nothing is stored
                        // and the page number stays the same.
                        if (result.success) {
                            mHasLoadiedFeed = true;
                            // List state changes only when l() returns non-null. Otherwise
                            // mHasLoadiedFeed is still set, but the result is dropped and
                            // mCurrentPage does not advance.
                            if(TimeRecordHomeFragment.this.l() != null){
                                getEmptyView().setVisibility(View.GONE);
                                mTimeRecordResult = result;
                                mLastLoadedPage = mCurrentPage;

                                // Page one rebuilds the header from the new result before clearing
                                // the adapter. With no server items, a placeholder is added.
                                if (mCurrentPage == 1) {
                                    bindFansAvatars();
                                    mFeedAdapter.clear();

                                    //没数据当占位
                                    if (UrlHandler.isEmpty(mTimeRecordResult.mFeedItems)) {
                                        mFeedAdapter.updatePlaceholder();
                                    }
                                }

                                //当前数据对应的游标
                                long cursor = mFeedAdapter.getCursor();

                                // Only this page's item count decides whether more pages are
                                // requested; an empty page stops further loading.
                                if (!UrlHandler.isEmpty(result.mFeedItems)) {
                                    mCanLoadMore = true;
                                    mFeedAdapter.addFeeds(result.mFeedItems);
                                } else {
                                    mCanLoadMore = false;
                                }

                                // 刷新的时候有可能有发布的moment还没有更新出来
                                MomentPostService.PostSession ps = mPostService.getSession();
                                // True when no post session exists yet. onSessionReady in
                                // bindPostManager reads it to decide whether to merge local
                                // moments late.
                                mPostingWhenFetchFeed = ps == null;

                                //该请求返回数据是否有下一页
                                long timeStamp = mCanLoadMore ?
                                        result.mFeedItems.get(result.mFeedItems.size() - 1).mImgInfos.mRecordTime * 1000L : 0;

                                // Without a session, the cursor and timestamp are stored for
                                // onSessionReady; with one, the merge runs now. The cursor was
                                // read before addFeeds, so it describes the list without this
                                // page. For example, a last item with record time 1,234 gives a
                                // timestamp of 1,234,000.
                                if (ps == null) {
                                    //记录游标，避免先查询到游标，再获取正在发布的图片，会导致数据有偏差
                                    mAddedCursor = cursor;
                                    mMomentAddedTime = timeStamp;
                                } else {
                                    //加载本地待发布的图片
                                    loadMomentsAfter(ps, timeStamp, cursor);
                                }

                                //更新下一页
                                mCurrentPage++;
                            }
                        } else {
                            ToastUtils.show(result.message);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        getEmptyView().setVisibility(View.GONE);
                    }
                };
            }

            // The adapter must exist before the two setup calls, since both cast and use
            // mFeedAdapter.
            @Override
            protected ListAdapter2<Object> createRecyclerListAdapter() {
                mFeedAdapter = new TimeRecordFeedAdapter(TimeRecordHomeFragment.this);
                setupCommentListener();
                setupPublishListener();
                return mFeedAdapter;
            }
        };

        return mFeedPageView;

    }

    /**
     * The helper is created only once, but each call installs a new listener on it.
     */
    private void setupKeyboardHelper(){
        if(mKeyboardHelper == null){
            mKeyboardHelper = new KeyboardHelper(l());
        }
        
        mKeyboardHelper.setOnKeyboardChangeListener(new KeyboardHelper.OnKeyboardChangeListener() {
            // Scrolls by the negative of the space left between the tapped item's saved y position
            // and the comment box above the keyboard. Example: screen 1920, keyboard 800, item y
            // 900, box 150 gives -(1920 - 800 - 900 - 150) = -70, passed to scrollBy.
            @Override
            public void onKeyboardShown(int i) {
                // 滚动列表，使被评论的条目位于评论框之上
                int scrollDistance = -(mScreenHeight - i - lastLocation[1] - mCommentView.getHeight());
                mRecyclerView.scrollBy(0, scrollDistance);
                // Only a changed keyboard height moves the box: its bottom margin becomes the
                // keyboard height minus 49dp. If 49dp is 147 px, an 800 px keyboard gives a margin
                // of 653.
                if(i != mLastKeyboardHeight){
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mCommentView.getLayoutParams();
                    mLastKeyboardHeight = i;
                    params.setMargins(0,0,0,mLastKeyboardHeight - DensityUtils.dp2px(49));
                    mCommentView.setLayoutParams(params);
                }

            }

            // Hiding the keyboard also closes any open comment box.
            @Override
            public void onKeyboardHidden() {
                mCommentView.hideIfShowing();
            }
        });
    }

    /**
     * 加载发布按钮点击回调
     */
    private void setupPublishListener() {
        ((TimeRecordFeedAdapter)mFeedAdapter).setPublishClickListener(new TimeRecordFeedAdapter.PublishClickListener() {
            @Override
            public void onPublishClick() {
                openPhotoPicker();
            }
        });
    }

    /**
     * Wires the adapter's comment callbacks. hideCommentView reports whether an open box was
     * actually closed.
     */
    private void setupCommentListener(){
        ((TimeRecordFeedAdapter)mFeedAdapter).setCommentActionListener(new TimeRecordFeedAdapter.CommentActionListener() {
            @Override
            public boolean hideCommentView() {
                return mCommentView.hideIfShowing();
            }

            // Each tap saves the item's screen location for onKeyboardShown and shows the box. The
            // hint is a reply hint when the tapped comment has a nonzero parent id and a general
            // hint otherwise. It also prepares one CommentSendRequest for that moment.
            @Override
            public void onCommentClick(final Comment comment, final int position, int[] location){

                lastLocation = location;
                if(comment.mParentId != 0){
                    mCommentView.showWithHint("回复 " + comment.mParentCommentNick);
                }else {
                    mCommentView.showWithHint("宝宝这么可爱说点什么吧");
                }

                // position indexes the adapter's item list directly, and the item there is cast to
                // TimeRecordFeed. notifyItemChanged later adds 1 when a header exists, to get the
                // RecyclerView position.
                final TimeRecordFeed feed = (TimeRecordFeed) mFeedAdapter.getItems().get(position);
                final CommentSendRequest commentRequest = new CommentSendRequest(feed.mMomentId);
                commentRequest.setParentId(comment.mParentId);

                // Replacing the send listener on every tap ties the next send to the most recently
                // tapped item.
                mCommentView.setOnSendToServerListener(new CommentView.CommentSendListener() {
                    @Override
                    public void onSend(final String content) {
                        // The Comment object passed by the adapter receives the typed text and, on
                        // success, the new id. It is then appended to the moment's comment list,
                        // which is created on first use.
                        commentRequest.setContent(content);
                        comment.mOriCommentContent = content;
                        commentRequest.send(new ApiRequestListener<SendCommentResult>() {
                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onSuccess(SendCommentResult result) {
                                if(!result.success){
                                    ToastUtils.show(result.message);
                                    return;
                                }
                                //更新评论列表
                                comment.mCommentId = result.mNewCommentID;
                                if(feed.mImgInfos.mComments == null){
                                    feed.mImgInfos.mComments = new ArrayList<Comment>();
                                }
                                feed.mImgInfos.mComments.add(comment);
                                mFeedAdapter.notifyItemChanged(mFeedAdapter.hasHeader() ? position + 1 : position);
                            }

                            // A failed send only shows a toast; the comment is not appended.
                            @Override
                            public void onError(Exception e) {
                                ToastUtils.show("评论发送失败，请重试");
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Every path, including the early returns, ends with the click-trace exit call. A click while
     * the comment box is open only closes the box.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if(mCommentView != null && mCommentView.hideIfShowing()){
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        int i = v.getId();
        if (i == R.id.iv_yuer_every_day) {
            startActivity(new Intent(mAppContext, ToolChengZhangActivity.class));
            // Marks today's daily entry as visited for this user and hides its dot.
            // refreshEverydayEntry reads the same key.
            PreferenceUtils.putBoolean(mAppContext, mCurDate + mUser.userId, true);
            mEverydayDot.setVisibility(View.GONE);

        } else if (i == R.id.tv_baby_name_center || i == R.id.baby_switch_view) {
            // The centered toolbar name and the header switch view both open the baby switch
            // dialog. The centered name gets this fragment as its listener only through
            // updateToolbarAlpha.
            BabySwitchDialogFragment.newInstance().show(l_(), "BabySwitchDialogFragment");

        } else if (i == R.id.iv_sign) {
            // Sets mSignRequest so that w(), on return, reloads the feed if the last result said
            // not signed.
            Intent i1 = new Intent(k(), BaseWebActivity.class);
            i1.putExtra("title", "签到");
            i1.putExtra("url", "http://m.app.example/sign-in/index.html");
            mSignRequest = true;

            Map<String, String> eventMap = new HashMap<>();
            eventMap.put("router", "bb/forum/child_care_home");

            trackEvent("育儿宝首页_用户信息区_签到", eventMap);
            startActivity(i1);

        } else if (i == R.id.tv_fans_push) {
            // The push request targets the current baby in BabyManager. Its result only decides
            // which toast appears.
            new FansPushRequest(BabyManager.getInstance().getCurrentBaby().babyId).send(new ApiRequestListener<BaseModel>() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onSuccess(BaseModel result) {
                    if (result.success) {
                        ToastUtils.show("很快就会有人来记录啦!");
                    } else {
                        ToastUtils.show(result.message);
                    }

                }

                @Override
                public void onError(Exception e) {
                }
            });

            // The prompt is hidden and the push time stored immediately, before the request
            // answers. This starts the seven-day window checked in refreshPublishPrompt.
            hideNewPicturePrompt();
            PreferenceUtils.putLong(mAppContext, PREF_LAST_CHENGZHANG_PUSH_TIME, System.currentTimeMillis());

        } else if (i == R.id.iv_go_to_publish || i == R.id.iv_bottom_publish || i == R.id.rl_new_picture_default) {
            openPhotoPicker();

        } else if (i == R.id.iv_time_record_close_bottom_ads) {
            ((View) mTvBottomAds.getParent()).setVisibility(View.GONE);
            // Storing the closed ad's title makes handleAdsEvent hide any later ad with the same
            // title.
            if (mBottomAds != null) {
                PreferenceUtils.putString(mAppContext, PREF_LAST_ADS_CONTENT, mBottomAds.title);
            }

        } else if (i == R.id.iv_close_new_picture) {
            hideNewPicturePrompt();
            // Moving the stored time forward means loadRecentPhotos only offers photos taken after
            // this close.
            PreferenceUtils.putLong(mAppContext, "time_record_recent_photo_time_stamp", System.currentTimeMillis());

        } else if (i == R.id.view_fans_container) {

            // Opens the fans page with a manager flag of 0 for non-managers and 1 for managers.
            // The early return calls the trace exit itself before leaving.
            if (!BabyManager.getInstance().getCurrentBaby().isManager) {
                HybridNavigator.open("http://m.app.example/fans-club/index.html?bid="
                        + BabyManager.getInstance().getCurrentBaby().babyId + "&manager=" + 0, l());
                NBSEventTraceEngine.onClickEventExit();
                return;
            }

            HybridNavigator.open("http://m.app.example/fans-club/index.html?bid="
                    + BabyManager.getInstance().getCurrentBaby().babyId + "&manager=" + 1, l());

        } else if (i == R.id.fl_upload_container) {
            // Reached only while mUploadContainer has this fragment as its listener, which
            // showUploadError sets.
            Intent intent = new Intent(l(), PostMultiMomentActivity.class);
            intent.putExtra("mode", 1);
            startActivity(intent);

        } else if (i == R.id.tv_time_record_bottom_ads) {
            HybridNavigator.open(mBottomAds.target, l());

        } else if (i == R.id.rl_profile_top) {
            Intent intent = new Intent(l(), BabyProfileActivity.class);
            intent.putExtra("baby_id", BabyManager.getInstance().getCurrentBaby().babyId);
            startActivity(intent);

        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Formats the current time as yyyyMMdd for use as a per-day key prefix.
     */
    private String todayDateKeyString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(System.currentTimeMillis());
    }

    /**
     * 调起图片选择器
     */
    public void openPhotoPicker() {
        // Asks a picker inside this package for multi-select, with nothing preselected and at most
        // 99 images. onActivityResult handles the REQUEST_PICKER reply.
        Intent intent = new Intent("com.valsaro.android.action.pick");
        intent.putExtra("com.valsaro.android.multiSelect", true);
        intent.putExtra("com.valsaro.android.hasSelect", 0);
        intent.putExtra("com.valsaro.android.maxCount", 99);
        intent.putExtra("com.valsaro.android.uimode", 1);
        intent.setPackage(l().getPackageName());
        startActivityForResult(intent, REQUEST_PICKER);
    }

    /**
     * 刷新提示view
     */
    void refreshPublishPrompt() {

        // Babies that can record get the recent-photo prompt. For others, the fans-push entry
        // shows only when a result exists, the server allows it and at least seven days have
        // passed since the last push. A push 3 days ago gives 259,200,000 ms, which is under
        // 604,800,000, so the entry is hidden.
        if (BabyManager.getInstance().getCurrentBaby().canRecord) {
            loadRecentPhotos();

        } else {
            if (mTimeRecordResult == null) {
                hideNewPicturePrompt();
            } else {

                long lastPushTime = PreferenceUtils.getLong(mAppContext, PREF_LAST_CHENGZHANG_PUSH_TIME);

                //发起推送后一周内隐藏推送粉丝入口
                if (!mTimeRecordResult.mMoreInfo.showFansPush || (System.currentTimeMillis() - lastPushTime) < 7 * DAY_IN_MILLISECONDS) {
                    hideNewPicturePrompt();
                } else {
                    mNewPictureDefault.setVisibility(View.GONE);
                    (((View) mLLPhotoContent.getParent())).setVisibility(View.GONE);
                    mLlFansPush.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Returns early while the header views are not yet bound. It falls back to
     * hideNewPicturePrompt when recording is not allowed, no row matches, or no matching row is a
     * camera photo.
     */
    private void loadRecentPhotos() {

        if (mLLPhotoContent == null || mLlFansPush == null || mNewPictureDefault == null) {
            return;
        }

        if (!BabyManager.getInstance().getCurrentBaby().canRecord) {
            hideNewPicturePrompt();
            return;
        }

        long time = PreferenceUtils.getLong(mAppContext, "time_record_recent_photo_time_stamp");
        // Selects JPEG or PNG images whose DATE_TAKEN is later than the stored time, newest first,
        // reading only the file path column.
        Cursor c = mAppContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, "(" + MediaStore.Images.Media.MIME_TYPE + "=? OR "
                        + MediaStore.Images.Media.MIME_TYPE + "=? )" + "AND " + MediaStore.Images.Media
                        .DATE_TAKEN + ">?",
                new String[]{"image/jpeg", "image/png", String.valueOf(time)},
                MediaStore.Images.Media.DATE_TAKEN + " DESC");

        // A null or empty cursor is closed if present, and the default prompt is shown.
        if (c == null || c.getCount() == 0) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            hideNewPicturePrompt();
            return;
        }

        mLlFansPush.setVisibility(View.GONE);
        mNewPictureDefault.setVisibility(View.GONE);
        ((View) mLLPhotoContent.getParent()).setVisibility(View.VISIBLE);
        // Removes every child except the last, counting down so the indices stay valid; with 5
        // children it removes indices 3, 2, 1, 0. New thumbnails are then inserted before that
        // last child.
        for (int i = mLLPhotoContent.getChildCount() - 2; i >= 0; i--) {
            mLLPhotoContent.removeViewAt(i);
        }

        // 最多放几个图片
        int wH = DensityUtils.dp2px(56);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wH, wH);
        params.setMargins(DensityUtils.dp2px(8), 0, 0, 0);

        // Rows whose path contains neither "DCIM" nor "Camera" are skipped and do not count toward
        // the column limit; index counts only added thumbnails.
        int num = calculateThumbColumns();
        int index = 0;
        while (c.moveToNext() && index < num) {
            String path = c.getString(c.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            if (!path.contains("DCIM") && !path.contains("Camera")) {
                continue;
            }

            RoundedImageView riv = new RoundedImageView(l());
            riv.setCornerRadius(3);
            riv.setScaleType(ImageView.ScaleType.FIT_XY);

            mLLPhotoContent.addView(riv, index, params);
            // Each thumbnail loads from a file URI, resized to 56dp square and center-cropped,
            // with an 8dp left margin.
            ImageLoader.with(TimeRecordHomeFragment.this).load("file://" + path)
                    .resize(wH, wH)
                    .centerCrop().lowQuality()
                    .into(riv);
            index++;
        }

        // If every row was filtered out, the default prompt replaces the empty photo row.
        if (index == 0) {
            hideNewPicturePrompt();
        }

        if (!c.isClosed()) {
            c.close();
        }
    }

    /**
     * Shows the camera default unless a result exists and both the server page and the adapter are
     * empty. The photo row and the fans-push entry are hidden in both cases.
     */
    private void hideNewPicturePrompt() {

        //已有结果且成长相册为空时隐藏相册图标
        if (mTimeRecordResult != null && UrlHandler.isEmpty(mTimeRecordResult.mFeedItems)
                && UrlHandler.isEmpty(mFeedAdapter.getItems())) {
            mNewPictureDefault.setVisibility(View.GONE);

        } else {
            mNewPictureDefault.setVisibility(View.VISIBLE);
            ImageLoader.with(TimeRecordHomeFragment.this).load(R.drawable.time_record_camera)
                    .placeholder(R.color.transparent).dontAnimate().asGif().into(mIvCameraGif);
        }

        ((View) mLLPhotoContent.getParent()).setVisibility(View.GONE);
        mLlFansPush.setVisibility(View.GONE);
        ImageLoader.with(TimeRecordHomeFragment.this).load(R.drawable.time_record_camera)
                .placeholder(R.color.transparent).dontAnimate().asGif().into(mIvCameraGif);
    }

    /**
     * Each thumbnail takes 56dp plus an 8dp margin, and one column is subtracted from what fits.
     * If those come to 168 and 24 px on a 1080 px screen, (1080 - 24) / 192 = 5, minus 1 gives 4.
     */
    private int calculateThumbColumns() {
        int wH = DensityUtils.dp2px(56) + DensityUtils.dp2px(8);
        int relativeMarginLeft = DensityUtils.dp2px(8);
        return (DensityUtils.getScreenWidth(mAppContext) - relativeMarginLeft) / wH - 1;
    }

    /**
     * Negative offsets change nothing. Integer.MAX_VALUE shows the toolbar fully, with the bottom
     * publish button only when the adapter has items. Otherwise alpha is the offset divided by
     * 150dp; below 1 it fades the toolbar, and the centered name is clickable only above 0.2. With
     * 150dp as 450 px, offset 90 gives 0.2 (not clickable) and offset 225 gives 0.5.
     */
    private void updateToolbarAlpha() {

        int offset = getScrollOffset();

        if (offset >= 0) {
            if (offset == Integer.MAX_VALUE) {
                //完全展示
                if (mFeedAdapter == null || UrlHandler.isEmpty(mFeedAdapter.getItems())) {
                    mIvBottomPublish.setVisibility(View.GONE);
                } else {
                    mIvBottomPublish.setVisibility(View.VISIBLE);
                }

                mTvBabyNameCenter.setOnClickListener(this);
                mToolbarBg.setAlpha(1f);
                mToolbarBgForeground.setAlpha(1f);
                mTvBabyNameCenter.setAlpha(1f);

            } else {

                //部分展示
                mIvBottomPublish.setVisibility(View.GONE);

                float alpha = Math.abs(offset * 1.f / DensityUtils.dp2px(150));

                if (alpha < 1) {
                    if (alpha > 0.2) {
                        mTvBabyNameCenter.setOnClickListener(this);
                    } else {
                        mTvBabyNameCenter.setOnClickListener(null);
                    }

                    mToolbarBg.setAlpha(alpha);
                    mToolbarBgForeground.setAlpha(alpha);
                    mTvBabyNameCenter.setAlpha(alpha);
                } else {
                    mTvBabyNameCenter.setOnClickListener(this);
                    mToolbarBg.setAlpha(1f);
                    mToolbarBgForeground.setAlpha(1f);
                    mTvBabyNameCenter.setAlpha(1f);
                }
            }
        }

    }

    /**
     * Returns Integer.MAX_VALUE when n() on the layout manager is positive. Otherwise it returns
     * the first child's height minus k() for that child, or Integer.MIN_VALUE when there is no
     * child.
     */
    private int getScrollOffset() {
        if (mLayoutManager == null) {
            mLayoutManager = (LinearLayoutManager)mRecyclerView.getLayoutManager();
        }

        if (mLayoutManager.n() > 0) {
            return Integer.MAX_VALUE;
        }

        View firstVisibleChild = mRecyclerView.getChildAt(0);
        if (firstVisibleChild != null) {
            return firstVisibleChild.getHeight() - mLayoutManager.k(firstVisibleChild);
        }

        return Integer.MIN_VALUE;
    }

    /**
     * 显示绑定亲子关系
     */
    private void showRelationHintDialog() {
        // Builds a non-cancelable dialog centered in a wrap-content window with no decor padding,
        // so only its two buttons close it.
        View view = LayoutInflater.from(mAppContext).inflate(R.layout.time_chose_relation_hint_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(mAppContext, R.style.Translucent_NoTitle)
                .setView(view)
                .create();
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(layoutParams);

        // The go button closes the dialog and opens BabyRelationChooseActivity with source_page 1
        // and the current baby id.
        view.findViewById(R.id.iv_time_chose_relation_hint_goto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                //进入选择身份界面
                Intent intent = new Intent(mAppContext, BabyRelationChooseActivity.class);
                intent.putExtra("source_page", 1);
                intent.putExtra("baby_id", BabyManager.getInstance().getCurrentBaby().babyId);
                startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        view.findViewById(R.id.iv_time_chose_relation_hint_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();

                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        dialog.show();
    }

    /**
     * After super.w, recent photos reload only once a feed request has finished. It then handles a
     * return from sign-in, and finally binds the post session or re-registers its callback.
     */
    @Override
    public void w() {
        super.w();

        if (mFeedRequest != null && mFeedRequest.isFinished()) {
            loadRecentPhotos();
        }

        //从签到页面返回，更新签到状态
        if (mSignRequest && mTimeRecordResult != null && !mTimeRecordResult.mMoreInfo.isSigned) {
            // Posts SignStateEvent(1) and reloads only while the stored result still says not
            // signed; mSignRequest is cleared only in this branch.
            EventBus.getDefault().post(new SignStateEvent(1));
            reloadFeed();
            mSignRequest = false;
        }

        bindPostManager();
    }

    /**
     * 绑定header上的头像
     */
    private void bindFansAvatars() {
        // Reads mTimeRecordResult, so it runs only after a successful page one. It sets the sign
        // view without animation and starts the refreshBabyInfo, refreshEverydayEntry,
        // refreshPublishPrompt chain.
        mSignAnimationView.setSigned(mTimeRecordResult.mMoreInfo.isSigned, false);
        refreshBabyInfo();

        // 头像
        if (!UrlHandler.isEmpty(mTimeRecordResult.mFeedBabyInfo.fans)) {
            // Two or more fans fill both avatar slots from the first two entries, exactly one
            // fills only the first slot, and none hides both. Failed loads show the default
            // avatar.
            if (mTimeRecordResult.mFeedBabyInfo.fans.size() >= 2) {
                mIvFirstAvatar.setVisibility(View.VISIBLE);
                mIvSecondAvatar.setVisibility(View.VISIBLE);
                ImageLoader.with(mAppContext)
                        .load(mTimeRecordResult.mFeedBabyInfo.fans.get(0).avatar)
                        .error(R.drawable.shequ_img_avatar)
                        .asCircle()
                        .into(mIvFirstAvatar);
                ImageLoader.with(mAppContext)
                        .load(mTimeRecordResult.mFeedBabyInfo.fans.get(1).avatar)
                        .error(R.drawable.shequ_img_avatar)
                        .asCircle()
                        .into(mIvSecondAvatar);
            } else {
                mIvFirstAvatar.setVisibility(View.VISIBLE);
                mIvSecondAvatar.setVisibility(View.GONE);
                ImageLoader.with(mAppContext)
                        .load(mTimeRecordResult.mFeedBabyInfo.fans.get(0).avatar)
                        .error(R.drawable.shequ_img_avatar)
                        .asCircle()
                        .into(mIvFirstAvatar);
            }

        } else {
            mIvFirstAvatar.setVisibility(View.GONE);
            mIvSecondAvatar.setVisibility(View.GONE);
        }

    }

    /**
     * 更新头部宝宝信息
     */
    private void refreshBabyInfo() {
        // The avatar and background load with skipMemoryCache. An empty baby name falls back to
        // the default text for both name views.
        ImageLoader.with(TimeRecordHomeFragment.this)
                .load(BabyManager.getInstance().getCurrentBaby().avatar)
                .error(R.drawable.shequ_img_avatar)
                .asCircle()
                .skipMemoryCache()
                .into(mIvBabyAvatar);

        String babyName = BabyManager.getInstance().getCurrentBaby().name;
        if (TextUtils.isEmpty(babyName)) {
            babyName = "宝宝";
        }

        mTvBabyNameCenter.setText(babyName);

        mTvBabyNameLeft.setText(babyName);
        mTvBabyDate.setText(BabyManager.getInstance().getCurrentBaby().dateText);

        // The background goes into mIvBabyBg. The loaded bitmap's bottom quarter is also cropped
        // and blurred through BlurUtils with 15 for the toolbar: a height of 400 gives y = 300 and
        // a crop height of 100. A failure or non-bitmap result uses the fixed toolbar image.
        ImageLoader.with(mAppContext).load(BabyManager.getInstance().getCurrentBaby().background).asBitmap()
                .error(R.drawable.shequ_img_top).listener(new ImageLoadListener() {
            @Override
            public void onStart(View view) {

            }

            @Override
            public void onFailed(View view, String url, String result) {
                mToolbarBg.setImageResource(R.drawable.shequ_img_shanghua);
            }

            @Override
            public void onSuccess(View view, String url, Object result) {

                if (result instanceof Bitmap) {
                    Bitmap bitmap = (Bitmap)result;
                    if (bitmap == null || bitmap.isRecycled()) {

                        mToolbarBg.setImageResource(R.drawable.shequ_img_shanghua);
                    } else {

                        Bitmap bit = Bitmap.createBitmap(bitmap, 0,
                                bitmap.getHeight() * 3 / 4, bitmap.getWidth(), bitmap.getHeight() - bitmap
                                        .getHeight() * 3 / 4);
                        if (bit == null || bit.isRecycled()) {
                            mToolbarBg.setImageResource(R.drawable.shequ_img_shanghua);
                        } else {
                            mToolbarBg.setImageBitmap(BlurUtils.blur(TimeRecordHomeFragment.this.l(), bit, 15));
                        }
                    }
                } else {
                    mToolbarBg.setImageResource(R.drawable.shequ_img_shanghua);
                }
            }

        }).skipMemoryCache().into(mIvBabyBg);

        if (BabyManager.getInstance().hasNewNotice()) {
            mTvBabyAvatarDot.setVisibility(View.VISIBLE);
        } else {
            mTvBabyAvatarDot.setVisibility(View.GONE);
        }

        // Managers see the add button. Others see the fan count from the last result, which must
        // already be loaded.
        if (BabyManager.getInstance().getCurrentBaby().isManager) {
            mIvAvatarAdd.setVisibility(View.VISIBLE);
            mTvFansCount.setVisibility(View.GONE);
        } else {
            mIvAvatarAdd.setVisibility(View.GONE);
            mTvFansCount.setVisibility(View.VISIBLE);
            mTvFansCount.setText(mTimeRecordResult.mFeedBabyInfo.fansCount + "");
        }

        refreshEverydayEntry();
    }

    /**
     * 根据status 显示每日一拍
     */
    void refreshEverydayEntry() {

        // The daily entry shows only when the baby can record and the result allows it. Its dot
        // stays until the date-plus-user key is set.
        if (BabyManager.getInstance().getCurrentBaby().canRecord && mTimeRecordResult.mMoreInfo.showEveryday) {
            //是有记录权限
            ((View) mEverydayView.getParent()).setVisibility(View.VISIBLE);
            if (PreferenceUtils.getBoolean(mAppContext, mCurDate + mUser.userId)) {
                mEverydayDot.setVisibility(View.GONE);
            } else {
                mEverydayDot.setVisibility(View.VISIBLE);
            }
        } else {
            ((View) mEverydayView.getParent()).setVisibility(View.GONE);
        }

        //未选择身份
        int relation = BabyManager.getInstance().getCurrentBaby().relation;
        // Relation 0 opens the relation dialog every time this method runs, which includes each
        // page-one load and each type 3, 5 or 6 event for the current baby once a result is
        // loaded.
        if (relation == 0) {
            showRelationHintDialog();
        }

        // Ends the header chain by refreshing the photo or fans-push prompt.
        refreshPublishPrompt();
    }

    // 切换宝宝以后的重新加载
    private void reloadFeed() {

        // Rereads the user and the current baby id before the request is built, since
        // createPageRequest takes mBabyId.
        mUser = UserAccountManager.getInstance().getUserInfo();
        mBabyId = BabyManager.getInstance().getCurrentBaby().babyId;
        Field mCanLoadMoreField = null;
        boolean mCanLoadMore = true;

        // 刷新前保存 mCanLoadMore，刷新后恢复
        try {
            // The field is looked up two superclass levels above the anonymous page view's class.
            // Its value is saved before refresh() and written back after it. If the lookup throws,
            // the field stays null, nothing is restored, and refresh() still runs.
            mCanLoadMoreField = mFeedPageView.getClass().getSuperclass().getSuperclass().getDeclaredField
                    ("mCanLoadMore");
            mCanLoadMoreField.setAccessible(true);
            mCanLoadMore = Boolean.valueOf(mCanLoadMoreField.get(mFeedPageView).toString());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        refresh();

        if (mCanLoadMoreField != null) {
            try {
                mCanLoadMoreField.set(mFeedPageView, mCanLoadMore);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches on event.type. Types 2 and 7 reload when the baby differs; types 3, 5 and 6
     * refresh the header when the id matches and a result is loaded. Other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabySwitch(BabyStateEvent event) {
        if (event.type == 2) {

            // Type 2 reloads only when BabyManager's current baby differs from mBabyId and is
            // active.
            if (BabyManager.getInstance().getCurrentBaby().babyId != mBabyId && BabyManager.getInstance().getCurrentBaby().isActive) {
                reloadFeed();
            }
        } else if (event.type == 5) {

            if (event.babyId == mBabyId && mTimeRecordResult != null) {
                refreshBabyInfo();
            }
        } else if (event.type == 6) {

            if (event.babyId == mBabyId && mTimeRecordResult != null) {
                refreshEverydayEntry();
            }
        } else if (event.type == 7) {

            if (event.babyId != mBabyId) {
                reloadFeed();
            }

        } else if (event.type == 3) {

            if (event.babyId == mBabyId && mTimeRecordResult != null) {
                refreshBabyInfo();
            }
        }
    }

    /**
     * Saves now as the recent-photo baseline, releases the zoom layout, the animations, the post
     * manager and the keyboard helper, and unregisters from EventBus before super.h.
     */
    @Override
    public void h() {

        PreferenceUtils.putLong(mAppContext, "time_record_recent_photo_time_stamp", System.currentTimeMillis());
        mPullZoomFrameLayout.release();
        mSignAnimationView.stopAnimation();
        mUploadHint.clearAnimation();
        mPostService.release();

        EventBus.getDefault().unregister(this);
        mKeyboardHelper.release();
        super.h();
    }

    /**
     * Acts only on RESULT_OK with data. Picker paths are published through MomentPublisher, the
     * photo baseline moves to now, and the prompt refreshes. For request 1473, a positive
     * moment_id refreshes that moment, and the -1 default is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Activity.RESULT_OK == resultCode && data != null) {
            if (requestCode == REQUEST_PICKER) {
                MomentPublisher.publish(TimeRecordHomeFragment.this,
                        data.getStringArrayListExtra
                                ("com.valsaro.android.OutputPaths"));

                PreferenceUtils.putLong(mAppContext, "time_record_recent_photo_time_stamp", System.currentTimeMillis());
                refreshPublishPrompt();
                return;
            }

            if (requestCode == 1473) {

                long momentId = data.getLongExtra("moment_id", -1);
                if (momentId > 0) {
                    mFeedAdapter.refreshMoment(momentId, false);
                }
            }

        }
    }

    /**
     * Only type 8, the type requested in d(), is handled. No ads hides the bar; otherwise the
     * first ad shows, unless its title equals the one stored when an ad was last closed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAdsEvent(AdsLoadedEvent event) {

        if (event.type == 8) {

            if (UrlHandler.isEmpty(event.ads)) {
                mBottomAds = null;
                ((View) mTvBottomAds.getParent()).setVisibility(View.GONE);
                return;
            }

            mBottomAds = event.ads.get(0);

            String adsContent = PreferenceUtils.getString(mAppContext, PREF_LAST_ADS_CONTENT);
            if (!TextUtils.equals(adsContent, mBottomAds.title)) {
                ((View) mTvBottomAds.getParent()).setVisibility(View.VISIBLE);
                mTvBottomAds.setText(mBottomAds.title);
                mTvBottomAds.setOnClickListener(this);
            } else {
                ((View) mTvBottomAds.getParent()).setVisibility(View.GONE);
            }
        }

    }

    /**
     * 记录发布状态变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentPostStateEvent event) {
        // Post states from the bus and from the session callback both end in onPostStateChanged.
        Log.d("UploadMoment", "MomentPostStateEvent status " + event.status);
        onPostStateChanged(event.status);
    }

    /**
     * Added moments are bound with false and updated ones with true; a null moment is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentAddedEvent event) {
        if (event.moment != null) {
            mFeedAdapter.bindMoment(event.moment, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentUpdatedEvent event) {
        if (event.moment != null) {
            mFeedAdapter.bindMoment(event.moment, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentRemovedEvent event) {
        // Only positive ids are passed on, together with the event's notifyChanged flag.
        if (event.momentId > 0) {
            mFeedAdapter.refreshMoment(event.momentId, event.notifyChanged);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FeedListEvent event) {
        // Feed lists from the bus are appended; null or empty lists are ignored.
        if (!UrlHandler.isEmpty(event.feeds)) {
            mFeedAdapter.addFeeds(event.feeds);
        }
    }

    /**
     * With no session yet, it binds with l() and waits for onSessionReady. That callback merges
     * local moments if a page loaded with no session, then registers the state callback. With an
     * existing session, only the callback is registered. Runs on every w().
     */
    private void bindPostManager() {
        MomentPostService.PostSession ps = mPostService.getSession();
        if (ps == null) {
            mPostService.bind(l());
            mPostService.setPostStateListener(new MomentPostManager.PostStateListener() {
                @Override
                public void onSessionReady(MomentPostService.PostSession session) {
                    if (mPostingWhenFetchFeed) {
                        loadMomentsAfter(session, mMomentAddedTime, mAddedCursor);
                    }
                    registerPostCallback(session);
                }
            });
        } else {
            registerPostCallback(ps);
        }
    }

    /**
     * Forwards each session status change to onPostStateChanged.
     */
    private void registerPostCallback(MomentPostService.PostSession ps) {
        ps.setStateCallback(new MomentPostService.PostStateCallback() {
            @Override
            public void onStateChanged(int status) {
                onPostStateChanged(status);
            }
        });
    }

    /**
     * Status 0 hides the hint, 1 shows progress and 2 shows the error. Any other value leaves the
     * view as it is.
     */
    private void onPostStateChanged(int status) {
        if (status == 0) {
            hideUploadHint();
        } else if (status == 1) {
            showUploadProgress();
        } else if (status == 2) {
            showUploadError();
        }
    }

    /**
     * Makes the container clickable, and onClick maps that click to opening
     * PostMultiMomentActivity in mode 1. The arrow animation is stopped before the icon changes.
     */
    private void showUploadError() {
        mUploadContainer.setVisibility(View.VISIBLE);
        mUploadContainer.setOnClickListener(this);
        stopHintAnimation();
        mUploadHint.setImageResource(R.drawable.shequ_ic_tanhao);
    }

    /**
     * INVISIBLE rather than GONE keeps the container's layout space, and removing the listener
     * makes it non-clickable.
     */
    private void hideUploadHint() {
        mUploadContainer.setVisibility(View.INVISIBLE);
        mUploadContainer.setOnClickListener(null);
        stopHintAnimation();
    }

    private void showUploadProgress() {
        mUploadContainer.setVisibility(View.VISIBLE);
        mUploadContainer.setOnClickListener(null);
        mUploadHint.setImageResource(R.drawable.shequ_ic_jiantou);
        startHintArrowAnimation();
    }

    /**
     * Starts only when no animation is attached, so repeated progress states do not restart it.
     * The hint moves from 4dp below to 2dp above, decelerating, 1 second per cycle, repeating
     * without end.
     */
    private void startHintArrowAnimation() {
        if (mUploadHint.getAnimation() == null) {
            Animation animation = new TranslateAnimation(0, 0, DensityUtils.dp2px(4), -DensityUtils.dp2px(2f));
            animation.setRepeatCount(Animation.INFINITE);
            animation.setDuration(1000);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setFillAfter(false);
            mUploadHint.startAnimation(animation);
        }
    }

    private void stopHintAnimation() {
        mUploadHint.clearAnimation();

    }

    /**
     * 通过发布会话加载本地的moment
     *
     * @param ps        发布会话
     * @param timestamp 时间戳
     * @param cursor    游标
     */
    private void loadMomentsAfter(MomentPostService.PostSession ps, long timestamp, long cursor) {

        // Asks the post session for the current baby's local moments relative to timestamp and
        // cursor. Results are appended and the placeholder refreshed; the publish prompt refreshes
        // only if the last page loaded was page 1. Returns early when l() yields null, and on
        // failure only the placeholder is refreshed.
        ps.loadMoments(BabyManager.getInstance().getCurrentBaby().babyId, timestamp, cursor, new FeedLoadCallback<List<TimeRecordFeed>>() {
            @Override
            public void onLoaded(List<TimeRecordFeed> data) {
                if(TimeRecordHomeFragment.this.l() == null){
                    return;
                }
                if (!UrlHandler.isEmpty(data)) {
                    mFeedAdapter.addFeeds(data);
                }
                mFeedAdapter.updatePlaceholder();

                if (mLastLoadedPage == 1) {
                    refreshPublishPrompt();
                }
            }

            @Override
            public void onFailed() {
                mFeedAdapter.updatePlaceholder();
            }
        });
    }

    /**
     * Delegates unchanged to the superclass.
     */
    @Override
    public void showLoadingDialog(String s) {
        super.showLoadingDialog(s);
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }
}
