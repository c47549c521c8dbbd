/*
 * Shows a page of short audio lists grouped by age tabs. On create it sizes the header and pager
 * for the status bar, then requests the tab data and binds it into a ViewPager of
 * YuerAudioFragment pages. Pages report load results and play taps through a PlayerCallback, and
 * playWiki turns a page's item list into a MusicItem playlist that drives the media session's
 * transport controls. Playback changes come back through the media controller callback into
 * onPlaybackStateChanged, which pushes the current media key and state to every attached page.
 * Scrolling is shared between the outer nested scroll view and the current page's RecyclerView
 * through the atTop flag, and updateTitleAlpha fades the toolbar and status bar with the outer
 * scroll offset.
 */
package com.obterel.yuerbao.tool.yueraudio.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.professor.ProfessorListView;
import com.obterel.yuerbao.tool.yueraudio.adapter.AgeTabAdapter;
import com.obterel.yuerbao.tool.yueraudio.fragment.YuerAudioFragment;
import com.obterel.yuerbao.tool.yueraudio.model.AgeItem;
import com.obterel.yuerbao.tool.yueraudio.model.AudioItem;
import com.obterel.yuerbao.tool.yueraudio.model.YuerAudioTabList;
import com.obterel.yuerbao.tool.yueraudio.request.YuerAudioTabRequest;
import com.obterel.yuerbao.tool.yueraudio.wiget.PictureTextTabLayout;
import com.obterel.yuerbao.tool.yueraudio.wiget.YuerAudioNestedScrollView;
import com.obterel.yuerbao.utils.AudioPlaybackController;
import com.obterel.yuerbao.utils.ViewHelper;
import com.obterel.yuerbao.widget.KnowledgeAudioFloatView;
import com.valsaro.android.analyse.ViewPagerAnalyzer;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.audio.widget.MemberAvatarsView;
import com.valsaro.android.base.activity.StatusBarUtil;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.player.PlayerBaseActivity;
import com.valsaro.android.player.model.MusicItem;
import com.valsaro.android.player.utils.PlayerUtils;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.VersionUtils;
import com.valsaro.android.widget.EmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@AnalysePage(pageName = "1分钟听育儿")
@Router(bundleName = "Tool", value = {"bb/forum/yuer_audio"})
public class YuerAudioActivtiy extends PlayerBaseActivity implements View.OnClickListener{
    private View toolbarLayout;
    private TextView toolbarTitle;
    private TextView titleView;
    private TextView classHintView;
    private MemberAvatarsView avatarsView;
    private TextView listenCountView;

    private PictureTextTabLayout tabLayout;
    private ViewPagerAnalyzer viewPager;
    private EmptyView emptyView;
    private YuerAudioNestedScrollView nestedScrollView;

    // Pixel distance of outer scroll over which the toolbar fades from clear to opaque. It is set
    // in initViews and used as the divisor in updateTitleAlpha, so initViews must run before any
    // scroll event.
    private int scrollRange;
    private ImageView backButton;

    // Parsed from the "audio_id" intent extra and passed to the pager adapter in bindTabData.
    private int audioId;

    private YuerAudioTabRequest tabRequest;
    private AgeTabAdapter pagerAdapter;
    private KnowledgeAudioFloatView floatView;
    private AudioPlaybackController audioPlayerHelper;

    // Records each RecyclerView that already has the shared scroll listener, so updateScrollState
    // adds at most one listener per view no matter how often it runs; cleared in onDestroy.
    private HashMap<RecyclerView, RecyclerView.OnScrollListener> recyclerListenerMap = new HashMap<>();

    // Given to the playback controller as its external callback, so session state changes reach
    // onPlaybackStateChanged and are forwarded to the pages.
    private final MediaControllerCompat.Callback mediaCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            YuerAudioActivtiy.this.onPlaybackStateChanged(state);
        }
    };

    // True while the current page's list sits at its top and the outer view may take the scroll.
    // It starts true, so the first updateScrollState also refreshes the current list.
    private boolean atTop = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColorWithMode(this, Color.TRANSPARENT, false);
        setContentView(ToolResources.LayoutRes.activity_yuer_audio);
        initViews();
        // Read after initViews and before loadData, so the value is already set when bindTabData
        // hands it to the adapter.
        audioId = AndroidUtils.parseInt(getIntent().getStringExtra("audio_id"));
        loadData();
    }

    // Pushes the current state to the pages as soon as the session connects, then swaps in a fresh
    // controller helper. Any earlier helper is released first, so only one is wired to floatView
    // and the callback.
    @Override
    public void onMediaControllerConnected() {
        super.onMediaControllerConnected();
        onPlaybackStateChanged(getMediaControllerCompat().getPlaybackState());
        try {
            if (audioPlayerHelper != null) {
                audioPlayerHelper.release();
            }
            audioPlayerHelper = new AudioPlaybackController(this);
            audioPlayerHelper.setFloatView(floatView);
            audioPlayerHelper.setExternalCallback(mediaCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void initViews(){
        toolbarLayout = findViewById(ToolResources.IdRes.rl_toolbar);
        toolbarTitle = (TextView) findViewById(ToolResources.IdRes.tv_toolbar_title);
        titleView = (TextView) findViewById(ToolResources.IdRes.tv_title);
        classHintView = (TextView) findViewById(ToolResources.IdRes.tv_class_hint);
        avatarsView = (MemberAvatarsView) findViewById(ToolResources.IdRes.avatars);
        listenCountView = (TextView) findViewById(ToolResources.IdRes.tv_listen_count);
        nestedScrollView = (YuerAudioNestedScrollView) findViewById(ToolResources.IdRes
                .nested_scrollview);
        tabLayout = (PictureTextTabLayout) findViewById(ToolResources.IdRes.tab_layout);
        viewPager = (ViewPagerAnalyzer)findViewById(ToolResources.IdRes.view_pager);
        emptyView = (EmptyView) findViewById(ToolResources.IdRes.empty_view);
        floatView = (KnowledgeAudioFloatView) findViewById(ToolResources.IdRes.yuer_auio_hint_view);

        backButton = (ImageView) findViewById(ToolResources.IdRes.iv_go_back);
        backButton.setOnClickListener(this);

        tabLayout.setTabTextColorSelected(getResources().getColor(ToolResources.color.color_ff4965));
        tabLayout.setTextColor(getResources().getColor(ToolResources.color.color_3d3d3d));
        tabLayout.setIndicatorSmoothOpen(true);
        //如果开启了沉浸式，则适配屏幕
        ViewGroup.LayoutParams viewParams = viewPager.getLayoutParams();
        FrameLayout.LayoutParams toolbarParams = (FrameLayout.LayoutParams) toolbarLayout.getLayoutParams();
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        int h = ScreenUtils.getScreenHeight();
        int statusBarHeight = ScreenUtils.getStatusBarHeight();

        // The branches differ only in scrollRange and toolbar margin. With a tinted status bar the
        // toolbar sits below it, so the fade covers statusBarHeight fewer pixels. At 2 px per dp
        // with a 50 px status bar that is 350 - 50 - 88 = 212 px against 262 px, while the pager
        // height is screen height minus status bar minus 104 dp in both cases.
        if (VersionUtils.canTintStatusBar()) {
            scrollRange = ScreenUtils.dpToPx(175) - statusBarHeight - ScreenUtils.dpToPx(44);
            viewParams.height = h - statusBarHeight - ScreenUtils.dpToPx(104);
            toolbarParams.topMargin = statusBarHeight;

            titleParams.topMargin = toolbarParams.topMargin + ScreenUtils.dpToPx(60);
        } else {
            scrollRange = ScreenUtils.dpToPx(175) - ScreenUtils.dpToPx(44);
            viewParams.height = h - statusBarHeight - ScreenUtils.dpToPx(104);
            toolbarParams.topMargin = 0;

            titleParams.topMargin = toolbarParams.topMargin + ScreenUtils.dpToPx(60);
        }

        // Each outer scroll checks whether the outer view can still scroll down (direction 1).
        // That result becomes the argument to updateScrollState, and the same scroll offset drives
        // the header fade.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                boolean atBottom = !ViewCompat.canScrollVertically(nestedScrollView, 1);
                updateScrollState(atBottom);
                updateTitleAlpha(scrollY);
            }
        });

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // A newly selected page has its own RecyclerView, so its nesting state and scroll
            // listener are set up again for it here.
            @Override
            public void onPageSelected(int position) {
                boolean canScrollDown = nestedScrollView.canScrollVertically(1);
                updateScrollState(!canScrollDown);
            }
        });

        YuerAudioFragment.PlayerCallback callback =
                new YuerAudioFragment.PlayerCallback() {
                    @Override
                    public void onLoaded(int index) {
                        emptyView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed() {
                        showRetryView();
                    }

                    @Override
                    public void onPlayItem(List<AudioItem> audioItems, int idx) {
                        playWiki(audioItems, idx);
                    }

                    @Override
                    public int getPlayingAudioId() {
                        return AudioPlaybackController.getCurrentMediaKey(getMediaControllerCompat());
                    }

                    // Only STATE_PLAYING counts. Buffering, paused, a missing state or a missing
                    // controller all return false.
                    @Override
                    public boolean isPlaying() {
                        MediaControllerCompat controllerCompat = getMediaControllerCompat();
                        if (controllerCompat != null) {
                            PlaybackStateCompat state = controllerCompat.getPlaybackState();
                            if (state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                                return true;
                            }
                        }

                        return false;
                    }
                };

        pagerAdapter = new AgeTabAdapter(getSupportFragmentManager());
        pagerAdapter.setCallback(callback);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so onPlaybackStateChanged
        // can find them by tag and update their play status.
        int pageSize = 3;
        viewPager.setOffscreenPageLimit(pageSize);

        HashMap<String, String> map = new HashMap<>(1);
        map.put("e_name", "育儿圈_1分钟听育儿列表_内容tab点击");
        viewPager.setAdditionMap(map);
    }

    // Plays or toggles the tapped item. It does nothing without a controller or with an empty
    // list, and index must be a valid position in audios. The controller helper has its state
    // reporting suppressed before the session is switched.
    private void playWiki(List<AudioItem> audios, int index) {
        MediaControllerCompat controlerCompat = getMediaControllerCompat();
        if (controlerCompat == null || CollectionUtils.isEmpty(audios)) {
            return;
        }

        if (audioPlayerHelper != null) {
            audioPlayerHelper.setSuppressState(true);
        }

        AudioItem audio = audios.get(index);

        // The detail link for the tapped item is registered with PlayerUtils before playback
        // starts.
        String url = String.format(Locale.getDefault(),
                "yuerbao://bb/forum/wiki_detail?%1s=%2s&%3s=%1d",
                "wiki_id", audio.wikiId,
                "wiki_from_source", 1);
        PlayerUtils.setDetailUrl(url,
                1);

        MediaMetadataCompat metadata = controlerCompat.getMetadata();
        // Stays 0 when the session has no metadata, which sends the call to the new-playlist
        // branch below.
        int currentAudioId = 0;
        if (metadata != null) {
            // 获取当前正在播放的audio id
            currentAudioId = AndroidUtils.parseInt(metadata.getDescription().getMediaId());
        }

        PlaybackStateCompat state = controlerCompat.getPlaybackState();
        List<MusicItem> musicItems = buildMusicItems(audios);
        // A new playlist is loaded when there is no state, no current item, or the current item
        // unpacks to a different audio id. Playback then starts at segment 0 of the tapped audio,
        // so tapping the same audio again reaches the toggle logic below.
        if (state == null || currentAudioId <= 0
                || audio.audioId !=
                AudioPlaybackController.unpackBits(currentAudioId)) {
            PlayerUtils.setPlaylist(musicItems);
            controlerCompat.getTransportControls().playFromMediaId(String.valueOf(AudioPlaybackController
                            .packBits(audio.audioId, 0)),
                    null);
            return;
        }

        // Same audio already loaded. A paused session either resumes as is or is reloaded; a
        // playing or buffering session is paused, and any other state restarts at segment 0.
        if (state.getState() == PlaybackStateCompat.STATE_PAUSED) {
            List<MediaSessionCompat.QueueItem> queue = controlerCompat.getQueue();
            int count = CollectionUtils.isEmpty(queue) ? 0 : queue.size();
            // A paused queue is resumed only if its size matches the playlist just built. For
            // example, 5 queued entries against 7 built ones means the queue is reloaded from
            // segment 0 instead.
            if (count == musicItems.size()) {
                controlerCompat.getTransportControls().play();
            } else {
                PlayerUtils.setPlaylist(musicItems);
                controlerCompat.getTransportControls().playFromMediaId(String.valueOf(AudioPlaybackController
                                .packBits(audio.audioId,
                                        0)),
                        null);
            }
        } else if (state.getState() == PlaybackStateCompat.STATE_PLAYING
                || state.getState() == PlaybackStateCompat.STATE_BUFFERING) {
            controlerCompat.getTransportControls().pause();
        } else {
            PlayerUtils.setPlaylist(musicItems);
            controlerCompat.getTransportControls().playFromMediaId(String.valueOf(AudioPlaybackController
                            .packBits(audio.audioId,
                                    0)),
                    null);
        }
    }

    // Flattens the list into one MusicItem per URL, in order, with each id packed from the audio
    // id and the URL's index. For example, items A with 2 URLs and B with 1 URL give three
    // entries: packBits(A,0), packBits(A,1), packBits(B,0). All entries share fixed page and album
    // labels, an empty artist and a zero duration.
    private List<MusicItem> buildMusicItems(List<AudioItem> items) {
        List<MusicItem> musicItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            AudioItem audioItem = items.get(i);
            List<String> audioUrls = audioItem.audioUrls;
            for (int j = 0; j < audioUrls.size(); j++) {
                MusicItem musicItem = new MusicItem();
                musicItem.mediaId = AudioPlaybackController
                        .packBits(audioItem.audioId, j);
                musicItem.fromPage = "一分钟听育儿列表页";
                musicItem.addTime = System.currentTimeMillis();
                musicItem.artist = "";
                musicItem.album = "一分钟听育儿";
                musicItem.duration = 0L;
                musicItem.url = audioUrls.get(j);
                musicItems.add(musicItem);
            }
        }

        return musicItems;
    }

    // Ignores updates before the adapter exists or when no media key is current (0). Otherwise it
    // visits every page position, and pages without an attached fragment come back null and are
    // skipped.
    private void onPlaybackStateChanged(PlaybackStateCompat state) {
        if (state == null || pagerAdapter == null) {
            return;
        }

        int currentMediaKey = AudioPlaybackController.getCurrentMediaKey(getMediaControllerCompat());
        if (currentMediaKey == 0) {
            // 当前没有正在播放的
            return;
        }

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            YuerAudioFragment f = (YuerAudioFragment)
                    getSupportFragmentManager().findFragmentByTag(
                            AndroidUtils.getSwitcherTag(ToolResources.IdRes
                                            .view_pager,
                                    i));
            if (f != null) {
                f.updatePlayStatus(currentMediaKey, state.getState());
            }
        }
    }

    /**
     * 加载
     */
    private void loadData() {
        // A retry tap while a request is still running is ignored, so requests never stack. The
        // loading view is shown only when a new request is actually queued.
        if (!ViewHelper.isRequestActive(tabRequest)) {
            emptyView.showLoading();
            tabRequest = new YuerAudioTabRequest();
            tabRequest.setCallback(new ResultCallback<YuerAudioTabList>() {
                @Override
                public void onSuccess(YuerAudioTabList yuerAudioTabList) {
                    // Binding needs both the success flag and at least one age tab; anything else,
                    // including a network error, shows the retry view.
                    if (yuerAudioTabList.isSuccess() &&
                            !CollectionUtils.isEmpty(yuerAudioTabList.mYuerAudioAgeItems)) {
                        bindTabData(yuerAudioTabList);
                    } else {
                        showRetryView();
                    }
                }

                @Override
                public void onError(Exception e) {
                    showRetryView();
                }

                @Override
                public void onFinish() {

                }
            });
            addRequestToQueue(tabRequest);
        }
    }

    private void showRetryView() {
        emptyView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    // Fills the header texts, avatars and listen count, then builds the tabs. Adapter data is set
    // before the tab layout is attached to the pager, and the default tab is then selected without
    // animation.
    private void bindTabData(YuerAudioTabList yuerAudioTabList){
        toolbarTitle.setText(yuerAudioTabList.mTitle);
        titleView.setText(yuerAudioTabList.mTitle);
        classHintView.setText(yuerAudioTabList.mDesc);


        // Avatars are configured only when the list is non-empty, with count 3 and two sizes, the
        // second being three quarters of the first. At 2 px per dp that is 36 px and 27 px.
        if (!CollectionUtils.isEmpty(yuerAudioTabList.mAvarats)) {
            int number = 3;
            int dp = AndroidUtils.dp2px(18f);
            avatarsView.configure(yuerAudioTabList.mAvarats, number, dp * 3 / 4, dp);
        }

        listenCountView.setText(yuerAudioTabList.mListenerCount);

        // Sets the number of tabs on screen to the number of age items.
        tabLayout.setTabNumInScreen(yuerAudioTabList.mYuerAudioAgeItems.size());
        int defaultPosition = findAgeIndex(yuerAudioTabList.mSelectAge, yuerAudioTabList
                .mYuerAudioAgeItems);
        pagerAdapter.setData(defaultPosition, yuerAudioTabList.mYuerAudioAgeItems, audioId);
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(defaultPosition, false);
    }

    // Returns the first position whose ageKey matches. With no match or an empty list it falls
    // back to 0, the first tab.
    private int findAgeIndex(int ageId, ArrayList<AgeItem> list) {
        for (int i = 0; i < list.size(); i++) {
            if (ageId == list.get(i).ageKey) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 更新各个状态
     * @param isDrag
     */
    private void updateScrollState(boolean isDrag){
        RecyclerView recyclerView = getCurrentRecyclerView();
        if(recyclerView != null){
            if(atTop){
                resetCurrentScroll();
            }
            recyclerView.setNestedScrollingEnabled(isDrag);
            atTop = !recyclerView.canScrollVertically(-1) && !isDrag;
            nestedScrollView.setInterceptEnabled(atTop);
            YuerAudioFragment fragment = getCurrentFragment();
            if(fragment != null){
                fragment.setRefreshEnabled(nestedScrollView.getScrollY() == 0);
            }

            if (recyclerListenerMap.get(recyclerView) == null) {
                RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // On every inner scroll the flag is recomputed from the inner list alone.
                        // Inner nested scrolling stays on when the list is away from its top, or
                        // when it is at its top and the outer view cannot scroll further down.
                        atTop = !recyclerView.canScrollVertically(-1);
                        nestedScrollView.setInterceptEnabled(atTop);
                        recyclerView.setNestedScrollingEnabled(
                                atTop && !ViewCompat.canScrollVertically
                                        (nestedScrollView, 1) ||
                                        !atTop);
                        // Passing scrollRange gives an alpha of exactly 1, so the toolbar is fully
                        // opaque while the inner list scrolls.
                        updateTitleAlpha(scrollRange);
                    }

                };
                recyclerView.addOnScrollListener(listener);
                recyclerListenerMap.put(recyclerView, listener);
            }
        }
    }

    // Calls refresh on the current page only when that page is a ProfessorListView; other pages
    // are left as they are.
    public void resetCurrentScroll() {
        ProfessorListView lvFragment = getCurrentScrollable();
        if (lvFragment != null) {
            lvFragment.refresh();
        }
    }

    public RecyclerView getCurrentRecyclerView() {
        ProfessorListView f = getCurrentScrollable();
        return f != null ? f.getRecyclerView() : null;
    }

    private ProfessorListView getCurrentScrollable() {
        YuerAudioFragment f = getCurrentFragment();
        return (f != null && f instanceof ProfessorListView) ? (ProfessorListView) f
                : null;
    }

    // Looks up the current page by the switcher tag built from the pager id and position. The
    // result is null when that page is not attached.
    private YuerAudioFragment getCurrentFragment() {
        int currentPage = viewPager.getCurrentItem();
        return (YuerAudioFragment) getSupportFragmentManager().findFragmentByTag(
                AndroidUtils.getSwitcherTag(ToolResources.IdRes.view_pager,
                        currentPage));
    }

    /**
     * nestedscrollview设置标题的渐变以及背景、状态栏的颜色
     * @param scrollY
     */
    public void updateTitleAlpha(int scrollY){
        // Alpha is the absolute ratio of scrollY to scrollRange, clamped to 1. For example, with
        // scrollRange 212 and scrollY 106 it is 0.5, or 127 out of 255. The back icon switches to
        // the dark version above 0.7, and the status bar mode flag turns on above 0.3.
        float alpha = Math.abs(scrollY * 1.0f / scrollRange);
        alpha = alpha > 1 ? 1 : alpha;
        int alphaInt = (int) (alpha * 255);
        int color = Color.argb(alphaInt, 0xff, 0xff, 0xff);
        toolbarLayout.setBackgroundColor(color);

        //状态栏的颜色
        int statusBarColor;
        // The status bar tint fades in with the same alpha, using a lighter grey when light status
        // bars are supported and a darker grey otherwise.
        if(VersionUtils.isLightStatusBarSupported()){
            statusBarColor = Color.argb(alphaInt, 0xf2, 0xf2, 0xf2);
        }else{
            statusBarColor = Color.argb(alphaInt, 0x75, 0x75, 0x75);
        }

        toolbarTitle.setAlpha(alpha);
        backButton.setImageResource(alpha > 0.7 ? ToolResources.Drawable2
                .ic_actbar_black_back : ToolResources.Drawable2.social_ic_nav_back_white);
        StatusBarUtil.setStatusBarColorWithMode(this, statusBarColor, alpha > 0.3);
    }

    // Drops the listener records and releases the playback helper, so it stops driving floatView
    // and the callback after the page is gone.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        recyclerListenerMap.clear();
        if (audioPlayerHelper != null) {
            audioPlayerHelper.release();
        }
    }

    // Only the back button is registered with this listener, so any other id is ignored.
    @Override
    public void onClick(View v) {
        if(v.getId() == ToolResources.IdRes.iv_go_back){
            onBackPressed();
        }
    }
}
