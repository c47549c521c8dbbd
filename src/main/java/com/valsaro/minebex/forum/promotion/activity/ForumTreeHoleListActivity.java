/*
 * Shows one promotion as a header plus two tabbed lists of audio posts, and lets the user record
 * and post an audio reply. onCreate reads the post and activity ids from the intent, joins the
 * shared VoicePlayer, builds the scrolling header and pager, and requests the header data. That
 * response sets promotionStatus, which decides whether recording may start. A record tap passes
 * through RecordPermissions to onRecordClick and then PromotionManager.showRecorder;
 * PromotionManager hands back an audio URL, which postComment sends as a comment on postId, and
 * success reloads the first tab. The tab fragments call back through ListCallback and
 * PlaybackController, and player state is fanned out to them through playerListeners.
 */
package com.valsaro.minebex.forum.promotion.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.event.StuckStateEvent;
import com.valsaro.android.analyse.AnalysePagerAdapter;
import com.valsaro.android.analyse.ViewPagerAnalyzer;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.materialdialogs.DialogAction;
import com.valsaro.android.materialdialogs.MaterialDialog;
import com.valsaro.android.net.NetCallback;
import com.valsaro.android.utils.DensityUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.utils.UiUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.android.widget.ptr.PtrDefaultFrameLayout;
import com.valsaro.minebex.forum.post.model.ForumCommentResult;
import com.valsaro.minebex.forum.promotion.fragment.ForumTreeHoleListFragment;
import com.valsaro.minebex.forum.promotion.model.ForumPromotionHeadData;
import com.valsaro.minebex.forum.promotion.request.ForumPromotionHeadRequest;
import com.valsaro.minebex.forum.promotion.voice.VoicePlayer;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import permissions.dispatcher.PermissionRequest;

/**
 * The activity is both the click listener for its own views and the callback target of every
 * ForumTreeHoleListFragment it hosts, so the fragments drive audio playback and the tab badge only
 * through the methods below.
 */
@Router(bundleName = "Forum", value = {"bb/forum/audio_activity"})
@PageName(value = "树洞列表页")
public class ForumTreeHoleListActivity extends com.valsaro.android.base.activity.BaseActivity
        implements View.OnClickListener, ForumTreeHoleListFragment.ListCallback, ForumTreeHoleListFragment.PlaybackController {

    // Parsed with Integer.valueOf when a comment is posted, so it must hold a decimal integer by
    // then; null or non-numeric text throws NumberFormatException.
    private String postId;
    // Sent with the header request and passed to both tab fragments through TabPagerAdapter.
    private String activityId;
    // Read by onRecordClick: 0 refuses because the promotion has not started, 2 refuses because it
    // has ended, and any other value lets recording proceed. It keeps its default 0 until a
    // successful header response sets it, so recording is refused before then.
    private int promotionStatus;
    private TabLayout tabLayout;
    private ViewPagerAnalyzer viewPager;
    private ImageView moreView;
    private ImageView recordingView;
    private EmptyView emptyView;
    private TabPagerAdapter pagerAdapter;
    private ForumPromotionHeadRequest headRequest;
    private com.valsaro.minebex.forum.post.request.CommentRequest commentRequest;

    private PtrDefaultFrameLayout ptrLayout;
    private NestedScrollView scrollView;
    private TextView countTipView;
    private View tabView;

    // Header views
    private ImageView headerBgView;
    private TextView titleView, participantCountView, endTimeView, descView;
    // Starts as true, so the first scroll with the tab bar below the threshold already counts as a
    // change and posts a StuckStateEvent with false.
    private boolean headerStuck = true;

    private VoicePlayer voicePlayer;
    private com.valsaro.minebex.forum.promotion.PromotionManager promotionManager;
    // One list per activity; fragments add to it through setPlayerListener and onDestroy clears it.
    private List<VoicePlayer.PlayerListener> playerListeners = new ArrayList<>();
    // Number of live instances of this screen sharing the player.
    private static int openCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.valsaro.minebex.forum.R.layout.forum_activity_tree_hole_list);

        Intent intent = getIntent();
        postId = intent.getStringExtra("post_id");
        activityId = intent.getStringExtra("activity_id");

        // The same player is reached from every open instance of this screen, which is why
        // openCount is bumped right after it is obtained.
        voicePlayer = VoicePlayer.getInstance(this);
        openCount++;
        // Relays each player state to every listener the fragments registered through
        // setPlayerListener, in the order they were added.
        voicePlayer.addListener(new VoicePlayer.PlayerListener() {
            @Override
            public void onStateChanged(int state) {
                for (VoicePlayer.PlayerListener listener : playerListeners) {
                    listener.onStateChanged(state);
                }
            }
        });

        promotionManager = com.valsaro.minebex.forum.promotion.PromotionManager.getInstance(this);

        // 初始化view
        initViews();
        // Shows the loading state on emptyView until the header response arrives.
        requestHeadData();

        // When a recording has been handed back, its audioUrl becomes the content of a new
        // comment; the filePath argument is not passed on.
        promotionManager.addListener(new com.valsaro.minebex.forum.promotion.PromotionManager.PromotionListener() {
            @Override
            public void onEvent(String audioUrl, String filePath) {
                postComment(audioUrl);
            }
        });
        org.greenrobot.eventbus.EventBus.getDefault().a(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Forwards the host's visibility to the shared player, paired with onHostStop in onStop.
        voicePlayer.onHostStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        voicePlayer.onHostStop();
    }

    @Override
    protected void onDestroy() {
        // The shared player is released once the last instance closes, and this screen's listener
        // list is cleared, so nothing from this screen lives on after it closes.
        super.onDestroy();
        // With two screens open, closing one leaves the count at 1 and keeps the player; closing
        // the second brings it to 0 and releases it.
        if (--openCount == 0)
            voicePlayer.release();
        promotionManager.release();
        playerListeners.clear();
        org.greenrobot.eventbus.EventBus.getDefault().b(this);
    }

    private void initViews() {
        if (actionBar != null) {
            actionBar.b(false);
        }

        moreView = (ImageView) findViewById(com.valsaro.minebex.forum.R.id.iv_more);
        recordingView = (ImageView) findViewById(com.valsaro.minebex.forum.R.id.iv_recording);
        moreView.setOnClickListener(this);
        recordingView.setOnClickListener(this);
        ptrLayout = (PtrDefaultFrameLayout) findViewById(com.valsaro.minebex.forum.R.id.sv_hot_person);
        emptyView = (EmptyView) findViewById(com.valsaro.minebex.forum.R.id.ev_empty);
        scrollView = (NestedScrollView) findViewById(com.valsaro.minebex.forum.R.id.nested_scrollview);

        initHeader();
    }

    private void initHeader() {
        // Inflated without a parent; it joins the hierarchy only when added to scrollView further
        // down, after the pager and listeners are set.
        View headerView = LayoutInflater.from(this).inflate(com.valsaro.minebex.forum.R.layout.layout_tree_hole_list_header, null);
        headerBgView = (ImageView) headerView.findViewById(com.valsaro.minebex.forum.R.id.iv_header_bg);
        titleView = (TextView) headerView.findViewById(com.valsaro.minebex.forum.R.id.tv_promotion_title);
        participantCountView = (TextView) headerView.findViewById(com.valsaro.minebex.forum.R.id.tv_participant_count);
        endTimeView = (TextView) headerView.findViewById(com.valsaro.minebex.forum.R.id.tv_promotion_endTime);
        descView = (TextView) headerView.findViewById(com.valsaro.minebex.forum.R.id.tv_promotion_desc);
        tabLayout = (TabLayout) headerView.findViewById(com.valsaro.minebex.forum.R.id.tab_layout);
        viewPager = (ViewPagerAnalyzer) headerView.findViewById(com.valsaro.minebex.forum.R.id.viewpager);

        // The adapter builds one fragment per tab, each given a 1-based list type.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), activityId);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Must follow setupWithViewPager, because tab 0 exists only once the tabs have been built
        // from the adapter.
        setupCountTab();

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Opening the first tab counts as seeing the new comments, so its badge is hidden
                // and cleared.
                if (position == 0 && hasCountTip()) {
                    countTipView.setVisibility(View.GONE);
                    countTipView.setText("");
                }

                if (position == 0) {
                    logEvent("树洞列表页-活动区-最新");
                    // The selected look of the custom tab view is set by hand, because a custom
                    // view does not follow the tab's own selection.
                    tabView.setSelected(true);
                } else {
                    logEvent("树洞列表页-活动区-最热");
                    tabView.setSelected(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Posted so that toolbar and tab bar heights are measured before use. The pager height is
        // screen height minus toolbar, tab bar and status bar; for example 1920 - 168 - 144 - 72 =
        // 1536 px, so the pager fills the space under the pinned tabs.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                int statusBarHeight = DensityUtils.getStatusBarHeight();
                LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels - toolbar.getHeight() - tabLayout.getHeight() - statusBarHeight);
                viewPager.setLayoutParams(vp);
            }
        });

        scrollView.addView(headerView);

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldX, int oldY) {
                // Stuck once the scroll passes the tab bar's top minus 8dp; with the tab top at
                // 600 px and 8dp = 24 px, that means scrollY above 576.
                boolean stuck = tabLayout.getTop() - UiUtils.dip2px(8.0F) < scrollY;
                if (stuck != headerStuck) {
                    // 标签栏吸顶状态变化时发出事件
                    headerStuck = stuck;
                    // Posted only when the stuck state flips, not on every scroll step, and tagged
                    // with pageTag.
                    org.greenrobot.eventbus.EventBus.getDefault().c(new StuckStateEvent(stuck, pageTag));
                }
            }
        });

        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh reloads whichever tab is showing; -1 selects the current page.
                refreshFragment(true, -1);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    // Swaps tab 0 for a custom view that carries the new-comment badge. If either lookup returns
    // null, countTipView stays null, which hasCountTip and onCommentCountChanged check before
    // using it.
    private void setupCountTab() {
        TabLayout.Tab tabItem = tabLayout.getTabAt(0);
        if (tabItem == null)
            return;
        tabItem.a(com.valsaro.minebex.forum.R.layout.layout_forum_tree_hole_tab_view);
        tabView = tabItem.getCustomView();
        if (tabView == null)
            return;
        countTipView = (TextView) tabView.findViewById(com.valsaro.minebex.forum.R.id.tv_count_tip);
        countTipView.setVisibility(View.GONE);
        if (viewPager.getCurrentItem() == 0) {
            tabView.setSelected(true);
        }
        tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the first tab clears its badge before switching, the same as swiping to
                // it.
                if (hasCountTip()) {
                    countTipView.setVisibility(View.GONE);
                    countTipView.setText("");
                }
                viewPager.setCurrentItem(0);
            }
        });
    }

    // True only when the badge exists, is visible and holds text, so the clearing code runs only
    // if there is something to clear.
    private boolean hasCountTip() {
        return countTipView != null && countTipView.getVisibility() == View.VISIBLE
                && !TextUtils.isEmpty(countTipView.getText());
    }

    @Override
    public void onClick(View v) {
        // Only the recording view acts here; the record flow goes through RecordPermissions
        // instead of calling onRecordClick directly.
        if (v.getId() == com.valsaro.minebex.forum.R.id.iv_recording) {
            // 权限申请
            com.valsaro.minebex.forum.promotion.activity.RecordPermissions.onRecordClickWithCheck(this);
        }
    }

    // 发布语音
    public void onRecordClick() {
        // Status values come from the header response; see promotionStatus for what each value
        // allows.
        if (promotionStatus == 0) { // 活动未开始
            ToastUtils.showToast("活动还没有开始哦");
        } else if (promotionStatus == 2) { // 活动已结束
            ToastUtils.showToast("来晚了，活动已经结束啦");
        } else {
            // Playback is stopped before the recorder opens, so the two do not overlap.
            if (isAudioPlaying())
                stopAudio();
            // Even in a running promotion, the recorder opens only if ForumUtils.canPublish allows
            // it.
            if (com.valsaro.minebex.forum.utils.ForumUtils.canPublish(this)) {
                promotionManager.showRecorder(this);
            }
        }
        // Logged on every call, including those refused by status.
        logEvent("活动详情页-发语音");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // delegate the permission handling to generated method
        com.valsaro.minebex.forum.promotion.activity.RecordPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    // Shows the record-permission message with a single button whose click is handed back to the
    // pending PermissionRequest.
    public void showPermissionRequest(final PermissionRequest request) {
        new MaterialDialog.Builder(this)
                .b("请允许使用录音权限,以正常使用该功能")
                .c("去设置").a(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                request.a();
            }
        })
                .c();
    }

    public void onPermissionDenied() {
    }

    public void showPermissionRationale() {
        showPermissionDialog(this, "请允许使用录音权限,以正常使用该功能");
    }

    // Does nothing when the context is null or already finishing. Otherwise it shows a dialog that
    // cannot be cancelled by tapping outside, whose confirm button opens the system app-management
    // settings screen.
    private void showPermissionDialog(final Activity context, String message) {
        if (!(context == null || context.isFinishing())) {

            new MaterialDialog.Builder(context).a("权限申请").a(false).b(message).c("去设置")
                    .a(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
                            context.startActivity(intent);
                        }
                    }).d("取消").c();
        }
    }

    private void requestHeadData() {
        // A new request starts only when none exists or the last one has finished, so repeated
        // retries while one is pending add nothing.
        if (headRequest == null || headRequest.isFinished()) {
            emptyView.showLoading();
            headRequest = new ForumPromotionHeadRequest(activityId);
            addRequest(headRequest, headListener);
        }
    }

    private NetCallback<ForumPromotionHeadData> headListener = new NetCallback<ForumPromotionHeadData>() {
        @Override
        public void onSuccess(final ForumPromotionHeadData data) {
            // A null response changes nothing, and emptyView keeps its loading state.
            if (data != null) {
                // Success stores the status, fills the header and hides emptyView. A reply that is
                // not successful shows its message and a retry that calls requestHeadData again.
                if (data.isSuccess()) {
                    if (data.mPromotion != null) {
                        promotionStatus = data.mPromotion.status;
                    }
                    bindPromotionHead(data);
                    emptyView.setVisibility(View.GONE);
                } else {
                    ToastUtils.showToast(data.mMessage);
                    emptyView.showError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestHeadData();
                        }
                    });
                }
            }
        }

        @Override
        public void onFailure(Exception exception) {
            // Network failures give the same retry view but no toast.
            emptyView.showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestHeadData();
                }
            });
        }

        @Override
        public void onFinish() {
        }
    };

    public void bindPromotionHead(final ForumPromotionHeadData data) {
        if (data != null) {
            ForumPromotionHeadData.PromotionInfo info = data.mPromotion;
            if (info != null) {
                // The background is forced to full screen width before resizeByUrl adjusts it for
                // the image at headImg, and the placeholder shows until loading ends.
                headerBgView.getLayoutParams().width = UiUtils.getScreenWidth(this);
                com.valsaro.minebex.forum.utils.ImageUtils.resizeByUrl(headerBgView, info.headImg);
                com.valsaro.minebex.imageloader.ImageLoader.with(this).load(info.headImg)
                        .placeholder(com.valsaro.minebex.forum.R.drawable.shequ_img_home_default).into(headerBgView);
                // Title and participant count are shown through format string resources;
                // description and end time are shown as received.
                titleView.setText(getString(com.valsaro.minebex.forum.R.string.forum_promotion_detail_title, info.title));
                descView.setText(info.desc);
                endTimeView.setText(info.endTime);
                participantCountView.setText(getString(com.valsaro.minebex.forum.R.string.forum_part_take_count, info.participantCount));
            }
        }
    }

    private void postComment(String audioUrl) {
        // Uses the same one-at-a-time guard as the header request. The comment is sent with 0 and
        // empty text, and the audio URL is its content.
        if (commentRequest == null || commentRequest.isFinished()) {
            showLoadingDialog();
            commentRequest = new com.valsaro.minebex.forum.post.request.CommentRequest(0, Integer.valueOf(postId), "");
            commentRequest.setContent(audioUrl);
            addRequest(commentRequest, commentListener);
        }
    }

    private NetCallback<ForumCommentResult> commentListener = new NetCallback<ForumCommentResult>() {
        @Override
        public void onSuccess(ForumCommentResult data) {
            // On success the first tab is reloaded: position 1 maps to page index 0 in
            // refreshFragment.
            if (data.isSuccess()) {
                dismissLoadingDialog();
                ToastUtils.showToast("发布成功");
                refreshFragment(false, 1);
            } else {
                ToastUtils.showToast(data.mMessage);
            }
        }

        @Override
        public void onFailure(Exception exception) {
            ToastUtils.showToast("发布失败，请重试");
        }

        @Override
        public void onFinish() {
            // Runs on every outcome, so the loading dialog also closes after a failure or a
            // rejected reply.
            dismissLoadingDialog();
        }
    };

    @Override
    public void onPublishClick() {
        // The fragments' publish button takes the same permission-checked path as the recording
        // view.
        com.valsaro.minebex.forum.promotion.activity.RecordPermissions.onRecordClickWithCheck(this);
    }

    @Override
    public void updateHasData(boolean hasData) {
        // The recording button is shown only while the list reports data.
        if (hasData)
            recordingView.setVisibility(View.VISIBLE);
        else
            recordingView.setVisibility(View.GONE);
    }

    @Override
    public void onCommentCountChanged(int count) {
        if (countTipView == null) {
            return;
        }
        // Zero or less hides the badge. From 1 to 99 the exact number is shown, so 42 gives "42".
        // Above 99 it is capped, so 150 gives "99+".
        if (count <= 0) {
            countTipView.setVisibility(View.GONE);
            countTipView.setText("");
        } else if (count > 0 && count <= 99) {
            countTipView.setVisibility(View.VISIBLE);
            countTipView.setText(String.format("%d", count));
        } else {
            countTipView.setVisibility(View.VISIBLE);
            countTipView.setText(String.format("%d+", 99));
        }
    }

    @Override
    public void playAudio(String url) {
        // This and the playback methods below forward straight to the shared VoicePlayer, so every
        // fragment of every open screen controls the same player.
        voicePlayer.play(url);
    }

    @Override
    public void pauseAudio() {
        voicePlayer.pause();
    }

    @Override
    public void stopAudio() {
        voicePlayer.stop();
    }

    @Override
    public void resumeAudio() {
        voicePlayer.resume();
    }

    @Override
    public String getCurrentAudioUrl() {
        return voicePlayer.getCurrentUrl();
    }

    @Override
    public boolean isAudioPlaying() {
        return voicePlayer.isPlaying();
    }

    @Override
    public void setPlayerListener(VoicePlayer.PlayerListener listener) {
        // No duplicate check: adding the same listener twice delivers each state to it twice.
        playerListeners.add(listener);
    }

    private void refreshFragment(boolean fromRefresh, int position) {
        // Playback is stopped before a list reloads.
        if (isAudioPlaying())
            stopAudio();

        Fragment fragment;
        // The fragment is found by the tag the pager gives it. -1 means the page now showing; any
        // other position is 1-based, so 1 finds page index 0, matching the list types
        // TabPagerAdapter hands out.
        if (position == -1) {
            fragment = getSupportFragmentManager().findFragmentByTag(UiUtils.makeFragmentName(com.valsaro.minebex.forum.R.id.viewpager, viewPager.getCurrentItem()));
        } else {
            fragment = getSupportFragmentManager().findFragmentByTag(UiUtils.makeFragmentName(com.valsaro.minebex.forum.R.id.viewpager, position - 1));
        }
        if (fragment != null && fragment instanceof ForumTreeHoleListFragment)
            ((ForumTreeHoleListFragment) fragment).scrollToTopAndReload();
        // refreshComplete is called only for pull-to-refresh, since only then is the pull header
        // showing.
        if (fromRefresh)
            ptrLayout.refreshComplete();
    }

    // Runs on the main thread and logs each PromotionEvent under its title with a fixed prefix; a
    // null event is ignored.
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(com.valsaro.minebex.forum.promotion.event.PromotionEvent event) {
        if (event != null) {
            logEvent("活动详情页-" + event.title);
        }
    }

    // Fixed two-page adapter whose page count and titles come from the titles array.
    static class TabPagerAdapter extends AnalysePagerAdapter {

        private String[] titles = {"最新", "最热"};
        private String activityId;

        private TabPagerAdapter(FragmentManager fm, String activityId) {
            super(fm);
            this.activityId = activityId;
        }

        @Override
        public Fragment createFragment(int position) {
            // Page index 0 and 1 become list types 1 and 2, and refreshFragment relies on this
            // when it subtracts one to find a page.
            return ForumTreeHoleListFragment.newInstance(activityId, position + 1);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
