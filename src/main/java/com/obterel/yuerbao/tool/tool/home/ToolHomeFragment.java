/*
 * Shows a home page whose header carries the current baby's profile and growth figures and whose
 * list mixes tools, recommendations, reminders and forum posts, all built from one ToolHomeResult
 * response. The anonymous PageRecycleView returned by createViewStrategy inflates the header and
 * toolbar, creates the request and adapter, and on success fills the header first and then
 * rebuilds the whole list. The uiMode field, read once from the arguments, picks the header art,
 * the toolbar buttons and the order of list sections. Scrolling drives toolbar transparency
 * through updateTitleByScroll, and a bound AudioService keeps the recommended-audio rows in step
 * with playback. EventBus subscribers reload data or patch single rows when baby, ad, refresh or
 * reminder-mark events arrive, and getAnalyseItems turns the visible rows into an exposure string.
 */
package com.obterel.yuerbao.tool.tool.home;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.event.BabyStateEvent;
import com.obterel.yuerbao.babymanager.model.BabyModel;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.navigation.ToolNavigator;
import com.obterel.yuerbao.tool.time.baby.BabyProfileActivity;
import com.obterel.yuerbao.tool.time.baby.BabySwitchDialogFragment;
import com.obterel.yuerbao.tool.tool.animation.StarAnimator;
import com.obterel.yuerbao.tool.tool.event.RemindMarkEvent;
import com.obterel.yuerbao.tool.tool.exp.ToolExpDetailActivity;
import com.obterel.yuerbao.tool.tool.home.adapter.HomeListAdapter;
import com.obterel.yuerbao.tool.tool.home.event.RefreshEvent;
import com.obterel.yuerbao.tool.tool.home.model.ForumPostData;
import com.obterel.yuerbao.tool.tool.home.model.GrowthChange;
import com.obterel.yuerbao.tool.tool.home.model.HomeListItem;
import com.obterel.yuerbao.tool.tool.home.model.HomeSection;
import com.obterel.yuerbao.tool.tool.home.model.HomeSectionItem;
import com.obterel.yuerbao.tool.tool.home.model.RecommendInfo;
import com.obterel.yuerbao.tool.tool.home.model.Tool;
import com.obterel.yuerbao.tool.tool.home.model.ToolHomeResult;
import com.obterel.yuerbao.tool.tool.home.request.ToolHomeDailyRequest;
import com.obterel.yuerbao.tool.tool.home.widget.PullZoomFrameLayout;
import com.obterel.yuerbao.tool.tool.home.widget.SignAnimationView;
import com.obterel.yuerbao.tool.tool.home.widget.ToolBarLayout;
import com.obterel.yuerbao.tool.tool.knowledge.ToolKnowledgeDetailActivity;
import com.obterel.yuerbao.tool.tool.physical.PhysicalDetailActivity;
import com.obterel.yuerbao.tool.tool.remind.activity.RemindManagerActivity;
import com.obterel.yuerbao.tool.tool.remind.model.RemindInfo;
import com.obterel.yuerbao.tool.tool.search.SearchActivity;
import com.obterel.yuerbao.tool.tool.vaccine.VaccineDetailActivity;
import com.obterel.yuerbao.tool.widget.WaveView;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.account.UserAccountManager;
import com.valsaro.android.adapter.ListAdapter2;
import com.valsaro.android.adapter.ListAdapterHelper;
import com.valsaro.android.ads.AdEvent;
import com.valsaro.android.ads.AdInfo;
import com.valsaro.android.ads.AdManager;
import com.valsaro.android.analyse.AnalyseItem;
import com.valsaro.android.analyse.ExposeItem;
import com.valsaro.android.analyse.annotation.PageAnalyse;
import com.valsaro.android.audio.activity.AudioPlayerActivity;
import com.valsaro.android.audio.listener.ProgressListener;
import com.valsaro.android.audio.model.Album;
import com.valsaro.android.audio.model.AlbumImg;
import com.valsaro.android.audio.service.AudioService;
import com.valsaro.android.audio.widget.MicorAudioWidget;
import com.valsaro.android.frame.FrameFragment;
import com.valsaro.android.frame.PageRequest;
import com.valsaro.android.frame.RequestListener;
import com.valsaro.android.frame.viewstrategy.PageRecycleView;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.valsaro.android.hbhybrid2.BaseWebActivity;
import com.valsaro.android.hbhybrid2.HybridRouter;
import com.valsaro.android.imageloader.ImageLoader;
import com.valsaro.android.utils.DensityUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.TimeUtils;
import com.valsaro.android.utils.UrlHandler;
import com.valsaro.android.yuerbaobase.event.YuerbaoEvent;
import com.valsaro.android.yuerbaobase.utils.HotSpotActionHelper;
import com.valsaro.android.yuerbaobase.utils.TrackUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The class is its own ServiceConnection so it can bind AudioService directly, its own click
 * listener so one onClick dispatches every toolbar and header tap by view id, and its own
 * ProgressListener so playback changes reach the adapter.
 */
@PageAnalyse(name = "工具首页",autoTrack = true)
public class ToolHomeFragment extends FrameFragment implements ServiceConnection, View.OnClickListener, ProgressListener {


    /**
     * Replaced each time createPageRequest runs, so it always refers to the request for the baby
     * that was current at the last load.
     */
    private PageRequest pageRequest;
    private RecyclerView recyclerView;

    /**
     * Baby id the loaded data belongs to; onBabyStateChanged compares incoming events against it
     * to decide whether the page is stale.
     */
    private long babyId;

    private TextView titleView;
    private ImageView backButton;

    private ToolBarLayout toolBarLayout;
    private ImageView searchIcon;
    private TextView searchText;
    private View dividerView;

    private HomeListAdapter listAdapter;

    /**
     * Offset seen on the previous scroll callback, kept so updateTitleByScroll can tell scrolling
     * up from scrolling down.
     */
    private int lastScrollOffset;
    /**
     * Read from the arguments in b and never changed afterwards; every mode check in the header,
     * toolbar, list order and analytics reads this value.
     */
    private int uiMode = 1;    // 1 孕期 2 育儿

    /**
     * First ad from the most recent non-empty event of type 4; a recommend row of biz type 5 hands
     * it to HotSpotActionHelper, and it stays null until such an event arrives.
     */
    private AdInfo adInfo;

    private MicorAudioWidget microAudioWidget;
    private AudioService audioService;

    private ImageView babyAvatarView;
    private TextView babyNameView;
    private TextView babyDateView;
    private View babyAvatarDot;

    private TextView weightView;
    private TextView lengthView;
    private TextView tagView;
    private TextView weightDescView;
    private TextView lengthDescView;
    private TextView growthDescView;
    private View profileBottomView;

    private WaveView waveView;
    /**
     * Built in createLayout around waveView, started in w and stopped in x, so its lifetime
     * follows those two calls.
     */
    private WaveAnimator waveAnimator;

    private View bornLimitLayout;
    private TextView bornLimitView;

    private RelativeLayout babyStateLayout;
    private TextView statusView;
    private LinearLayout starAnimAboveLayout;
    private LinearLayout starAnimBelowLayout;
    private StarAnimator starAnimator;
    /**
     * Written only by updateTitleByScroll, which flips it with a gap around the 300 px mark so
     * small movements near the threshold do not toggle it.
     */
    private boolean headerExpanded = true;
    private View babySwitchView;
    private PullZoomFrameLayout pullZoomLayout;
    private FrameLayout headerContainer;
    private ImageView headerBgView;

    private SignAnimationView signAnimationView;
    /**
     * Copied from each successful response and passed to signAnimationView.setState on every
     * toolbar update, so the sign-in icon reflects the last loaded check-in state.
     */
    private boolean hasCheckIn;

    //是否需要在返回了页面之后，刷新数据
    private boolean needRefreshOnResume;

    /**
     * Reads the mode from the argument bundle; a zero or negative value falls back to mode 1, so a
     * missing entry behaves like mode 1.
     */
    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        uiMode = j().getInt("tool_home_ui_mode");
        if (uiMode <= 0) {
            uiMode = 1;
        }
    }

    /**
     * Makes the EventBus call before delegating to the superclass; h makes the matching EventBus
     * call when the fragment is torn down, so the subscriber methods below are reachable only
     * between the two.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.a().a(this);
        return super.a(inflater, container, savedInstanceState);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        // Starts the first load and then the ad loads; the ad results come back through adCallBack
        // and are merged into the adapter independently of the page response.
        refreshData();

        loadAds();

        // Relies on createHeader having already assigned headerContainer; the pull-zoom layout
        // scales that container when the list is dragged down at its top.
        pullZoomLayout.setRootView(headerContainer);
        pullZoomLayout.setOnPullZoomEndListener(new PullZoomFrameLayout.PullZoomEndListener() {
            @Override
            public void onPullZoomEnd() {
                // Once a pull-zoom gesture ends, the baby data is refreshed in BabyManager and the
                // page is reloaded, so pulling the header acts as a pull-to-refresh.
                BabyManager.getInstance().refresh();
                refreshData();
            }
        });

        ImageLoader.with(ToolHomeFragment.this).load(ToolResources.Drawable.shequ_ic_sy_cup_full_dh).fitCenter().show();
    }

    @Override
    protected ViewStrategy createViewStrategy() {
        // All page construction lives in this anonymous strategy: createHeader and createLayout
        // find the views, createPageRequest builds the request, createRecyclerListAdapter wires
        // clicks, and generateRequestListener feeds results into the two fill methods.
        return new PageRecycleView<Object, ToolHomeResult>() {

            @Override
            public View createHeader(LayoutInflater inflater, ViewGroup parent) {
                View headerTopView = inflater.inflate(ToolResources.Layout.tool_home_profile_header_top, parent, false);
                headerContainer = (FrameLayout) headerTopView.findViewById(ToolResources.Id.fl_content);
                headerBgView = (ImageView) headerTopView.findViewById(ToolResources.Id.iv_header_bg);
                // Header height keeps a 750:416 ratio to the screen width; for example a 1080 px
                // wide screen gives 1080 * 416 / 750 = 599 px after integer division.
                headerContainer.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.getScreenWidth(l()) * 416 / 750));
                waveView = (WaveView) headerTopView.findViewById(ToolResources.Id.vave_view);
                babySwitchView = headerTopView.findViewById(ToolResources.Id.baby_switch_view);
                babyAvatarView = (ImageView) headerTopView.findViewById(ToolResources.Id.iv_baby_avatar);
                babyNameView = (TextView) headerTopView.findViewById(ToolResources.Id.tv_baby_name_left);
                babyDateView = (TextView) headerTopView.findViewById(ToolResources.Id.tv_baby_date);
                babyAvatarDot = headerTopView.findViewById(ToolResources.Id.view_baby_avatar_dot);

                // Only mode 1 shows the baby switch view, and refreshBabyHeader fills avatar, name
                // and date only while that view is visible, so mode 2 leaves those header views
                // unfilled.
                if(uiMode == 1){
                    headerBgView.setImageResource(ToolResources.Drawable.shequ_img_pregnancy_head);
                    babySwitchView.setVisibility(View.VISIBLE);
                    babySwitchView.setOnClickListener(ToolHomeFragment.this);
                }else{
                    headerBgView.setImageResource(ToolResources.Drawable.shequ_img_grow_head);
                    babySwitchView.setVisibility(View.GONE);
                }

                babyStateLayout = (RelativeLayout) headerTopView.findViewById(ToolResources.Id.rl_baby_state);
                statusView = (TextView) headerTopView.findViewById(ToolResources.Id.tv_status);
                starAnimAboveLayout = (LinearLayout) headerTopView.findViewById(ToolResources.Id.ll_star_ani_imgs_above);
                starAnimBelowLayout = (LinearLayout) headerTopView.findViewById(ToolResources.Id.ll_star_ani_imgs_below);
                // Animates the star images in the two layouts; setDateWithHeader starts it only
                // when the status prompt is showing, and h stops it.
                starAnimator = new StarAnimator(starAnimAboveLayout, starAnimBelowLayout);

                profileBottomView = headerTopView.findViewById(ToolResources.Id.rl_profile_bottom);
                tagView = (TextView) headerTopView.findViewById(ToolResources.Id.tv_tag);
                bornLimitLayout = headerTopView.findViewById(ToolResources.Id.rl_born_limit);
                bornLimitView = (TextView) headerTopView.findViewById(ToolResources.Id.tv_born_limit);

                weightView = (TextView) headerTopView.findViewById(ToolResources.Id.tv_weight);
                lengthView = (TextView) headerTopView.findViewById(ToolResources.Id.tv_length);
                weightDescView = (TextView) headerTopView.findViewById(ToolResources.Id.tv_weight_desc);
                lengthDescView = (TextView) headerTopView.findViewById(ToolResources.Id.tv_length_desc);
                growthDescView = (TextView) headerTopView.findViewById(ToolResources.Id.tv_growth_desc);

                // Fake bold is applied through the paint so the numbers render bold without
                // needing a bold font resource.
                weightView.getPaint().setFakeBoldText(true);
                lengthView.getPaint().setFakeBoldText(true);
                bornLimitView.getPaint().setFakeBoldText(true);

                return headerTopView;
            }

            @Override
            protected PageRequest<ToolHomeResult> createPageRequest(int mIid) {
                // The baby id is taken from BabyManager at request creation, so after a baby
                // switch the next refresh asks for the new baby and babyId follows it.
                babyId = BabyManager.getInstance().getBabyModel().id;
                pageRequest = new ToolHomeDailyRequest(babyId);
                return pageRequest;
            }

            @Override
            protected void judgeCanLoadMore(ToolHomeResult result) {
                // The home page is a single response, so loading more pages is always turned off
                // regardless of the result.
                mCanLoadMore = false;
            }

            @Override
            protected ListAdapter2<Object> createRecyclerListAdapter() {
                listAdapter = new HomeListAdapter(ToolHomeFragment.this);
                listAdapter.setOnItemClickListener(new ListAdapterHelper.OnItemClickListener() {

                    @Override
                    public void onItemClick(View v, int position) {
                        // Rows are of mixed types, so the click is dispatched by the item's class;
                        // HomeListItem rows and tool lists fall through every branch and do
                        // nothing here.
                        Object item = mListAdapter.getItem(position);
                        Intent intent;
                        if (item instanceof RemindInfo) {
                            RemindInfo remindInfo = (RemindInfo) item;
                            Map<String, Object> properties = new HashMap<>();

                            // Reminder biz types 1, 2 and 10 open the physical exam, vaccine and
                            // knowledge screens with the biz id as a string extra and log the
                            // matching event; any other type ignores the click.
                            switch (remindInfo.mBizType) {
                                case 1:
                                    intent = new Intent(l(), PhysicalDetailActivity.class);
                                    intent.putExtra("physical_id", String.valueOf(remindInfo.mBizId));
                                    ToolHomeFragment.this.a(intent);
                                    properties.put("physical_id", remindInfo.mBizId);
                                    analyse("育儿助手首页_今日提醒_体检提醒点击", properties);
                                    break;
                                case 2:
                                    intent = new Intent(l(), VaccineDetailActivity.class);
                                    intent.putExtra("vaccine_id", String.valueOf(remindInfo.mBizId));
                                    ToolHomeFragment.this.a(intent);
                                    properties.put("vaccine_id", remindInfo.mBizId);
                                    analyse("育儿助手首页_今日提醒_疫苗提醒点击", properties);
                                    break;
                                case 10:
                                    intent = new Intent(l(), ToolKnowledgeDetailActivity.class);
                                    intent.putExtra("wiki_id", String.valueOf(remindInfo.mBizId));
                                    ToolHomeFragment.this.a(intent);
                                    properties.put("wiki_id", remindInfo.mBizId);
                                    analyse("育儿助手首页_今日提醒_亲子互动提醒点击", properties);
                                    break;
                            }

                        } else if (item instanceof RecommendInfo) {
                            RecommendInfo recommend = (RecommendInfo) item;
                            Map<String, Object> properties = new HashMap<>();
                            properties.put("position", recommend.mPosition);
                            // Every recommend click records its list position, but only types 2
                            // and 10 send an analytics event; types 0, 1 and 2 go through
                            // ToolNavigator with the biz type as the navigation type, and unknown
                            // types do nothing.
                            switch (recommend.mBizType) {
                                case 0:
                                    ToolNavigator.navigate(l(), 0, String.valueOf(recommend.mBizId));
                                    break;
                                case 1:
                                    ToolNavigator.navigate(l(), 1, String.valueOf(recommend.mBizId));
                                    break;
                                case 2:
                                    ToolNavigator.navigate(l(), 2, String.valueOf(recommend.mBizId));
                                    properties.put("post_id", recommend.mBizId);
                                    analyse("育儿助手首页_今日推荐_食谱", properties);
                                    break;
                                case 10:
                                    intent = new Intent(l(), ToolKnowledgeDetailActivity.class);
                                    intent.putExtra("wiki_id", String.valueOf(recommend.mBizId));
                                    ToolHomeFragment.this.a(intent);
                                    properties.put("wiki_id", recommend.mBizId);
                                    properties.put("router", "bb/forum/child_care_home");
                                    analyse("育儿助手首页_今日推荐_知识", properties);
                                    break;
                                case 20:
                                    intent = new Intent(l(), ToolExpDetailActivity.class);
                                    intent.putExtra("comment_id", String.valueOf(recommend.mBizId));
                                    intent.putExtra("key_is_come_from_wiki", false);
                                    ToolHomeFragment.this.a(intent);
                                    break;
                                case 30:
                                    analyseClick("育儿助手首页_今日推荐_儿歌_文字区");
                                    // Passing false forces a fresh playlist from this row; if the
                                    // service is not bound or the row has no media, nothing plays
                                    // but the player screen still opens.
                                    playRecommendAudio(false, recommend);
                                    intent = new Intent(l(), AudioPlayerActivity.class);
                                    ToolHomeFragment.this.a(intent);
                                    break;
                                case 5:
                                    // Uses adInfo from the ad event, which is still null if no
                                    // non-empty ad event of type 4 has arrived yet.
                                    HotSpotActionHelper.handleAction(adInfo, ToolHomeFragment.this);
                                    break;
                            }
                        } else if (item instanceof ForumPostData) {
                            ForumPostData forumPostData = (ForumPostData) item;
                            // The post's own mType chooses the destination, and the click is
                            // tracked against the adapter's current ads before the analytics
                            // event.
                            ToolNavigator.navigate(l(), forumPostData.mType, forumPostData.mPostId);
                            TrackUtils.track(listAdapter, forumPostData.mPostId, listAdapter.getAds());
                            Map<String, Object> properties = new HashMap<>();
                            // mPostId must parse as a decimal integer here; a non-numeric id makes
                            // Integer.valueOf throw before the event is sent.
                            properties.put("post_id", Integer.valueOf(forumPostData.mPostId));
                            // img_type is 1 only when the image list exists and is non-empty; null
                            // and empty both report 0.
                            if (forumPostData.mImg != null) {
                                if (forumPostData.mImg.isEmpty()) {
                                    properties.put("img_type", 0);
                                } else {
                                    properties.put("img_type", 1);
                                }
                            } else {
                                properties.put("img_type", 0);
                            }
                            analyse("育儿助手首页_同龄妈妈热聊_帖子", properties);
                        }
                    }

                });
                return listAdapter;
            }

            @Override
            protected RequestListener<ToolHomeResult> generateRequestListener() {
                return new RequestListener<ToolHomeResult>() {

                    @Override
                    public void onSuccess(ToolHomeResult result) {
                        // Returns early when l() is null so a late response does not touch the
                        // header or list.
                        if(l() == null){
                            return;
                        }
                        // The header is filled before the list, and both fill methods overwrite
                        // what the previous response left, so each success fully replaces the page
                        // content.
                        judgeCanLoadMore(result);
                        setDateWithHeader(result);
                        setDateWithList(result);
                    }

                    // Both callbacks are empty, so a failed load leaves the previous header and
                    // list exactly as they were.
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Exception exception) {

                    }
                };
            }

            @Override
            protected RecyclerView.LayoutManager createLayoutManager() {
                LinearLayoutManager layoutManager = new LinearLayoutManager(l());
                layoutManager.b(LinearLayoutManager.VERTICAL);
                // Keeps the recycler in a field because updateTitleByScroll and
                // buildEventProperties read it outside this strategy.
                recyclerView = mRecycler;
                mRecycler.a(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        updateTitleByScroll();
                        // Pull-zoom is allowed only while o() on the layout manager returns 0; any
                        // other value turns it off so a drag inside the list scrolls instead of
                        // zooming the header.
                        if (((LinearLayoutManager)recyclerView.getLayoutManager()).o() ==  0){
                            pullZoomLayout.setZoomable(true);
                        }else{
                            pullZoomLayout.setZoomable(false);
                        }
                    }
                });
                return layoutManager;
            }

            @Override
            public View createLayout(LayoutInflater inflater, ViewGroup container) {
                //顶部bar
                ViewGroup layout = (ViewGroup) inflater.inflate(ToolResources.Layout.tool_fragment_tool_home, container, false);
                // The inflated root is itself the PullZoomFrameLayout, so the same object serves
                // as the zoom container and as the parent of the toolbar views.
                pullZoomLayout = (PullZoomFrameLayout) layout;
                backButton = (ImageView) layout.findViewById(ToolResources.Id.iv_actionbar_back);
                toolBarLayout = (ToolBarLayout) layout.findViewById(ToolResources.Id.toolbar);
                searchText = (TextView) layout.findViewById(ToolResources.Id.tv_search);
                searchIcon = (ImageView) layout.findViewById(ToolResources.Id.iv_search);
                signAnimationView = (SignAnimationView) layout.findViewById(ToolResources.Id.iv_sign);

                // The toolbar starts white with zero alpha so it is invisible over the header
                // image; updateTitleByScroll raises the alpha as the list scrolls.
                toolBarLayout.setBackgroundColor(Color.WHITE);
                toolBarLayout.getBackground().setAlpha(0);
                toolBarLayout.setClickable(false);

                searchIcon.setImageResource(ToolResources.Drawable.shequ_ic_sousuo);
                dividerView = layout.findViewById(ToolResources.Id.view_divider);
                // The divider starts hidden the same way and fades in together with the toolbar
                // background.
                dividerView.getBackground().setAlpha(0);
                titleView = (TextView) layout.findViewById(ToolResources.Id.toolbar_title);

                //内容部分
                View contentLayout = super.createLayout(inflater, layout);
                // The list content is inserted at child index 0 so it is drawn before, and
                // therefore beneath, the toolbar views already in the layout.
                contentLayout.setBackgroundColor(k_().getColor(ToolResources.Color2.bg_base));
                layout.addView(contentLayout, 0);

                // Looked up after the content is added; the widget is handed to the audio service
                // in onServiceConnected and detached in x.
                microAudioWidget = (MicorAudioWidget) layout.findViewById(ToolResources.Id.micro_audio_widget);

                titleView.setText("每日育儿");
                searchIcon.setOnClickListener(ToolHomeFragment.this);
                // Mode 1 shows the search icon and sign-in button with no back button; mode 2
                // shows a back button and a search text field, and updateTitleByScroll later swaps
                // the mode 2 text field for the icon as the toolbar turns opaque.
                if(uiMode == 1){
                    backButton.setVisibility(View.GONE);
                    searchText.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                    signAnimationView.setVisibility(View.VISIBLE);
                    signAnimationView.setOnClickListener(ToolHomeFragment.this);
                }else {
                    backButton.setVisibility(View.VISIBLE);
                    backButton.setOnClickListener(ToolHomeFragment.this);
                    searchText.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                    signAnimationView.setVisibility(View.GONE);
                }
                waveAnimator = new WaveAnimator(waveView);

                // Touches that start on the baby switch view are kept from being intercepted by
                // the toolbar, so that view keeps receiving its own clicks.
                toolBarLayout.setDisallowInterceptView(babySwitchView);
                return layout;
            }

            // The status prompt is hidden first and shown again only when the birth-window check
            // below passes, so a stale prompt from an earlier response never stays visible.
            private void setDateWithHeader(ToolHomeResult result) {
                refreshBabyHeader();
                hasCheckIn = result.mHasCheckIn;
                babyStateLayout.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);

                // The hint doubles as the default keyword: onClick copies it into the search
                // intent when the text field is tapped.
                searchText.setHint(result.mSearchDesc);

                // Type 1 shows the countdown-style layout with fetal labels, type 2 shows the
                // growth tag with height and weight labels, and any other type hides the whole
                // bottom profile area.
                switch (result.mType) {
                    case 1:

                        tagView.setVisibility(View.GONE);
                        bornLimitLayout.setVisibility(View.VISIBLE);
                        // A missing growth-change block is treated like an empty birth text, which
                        // hides the countdown layout.
                        String bornDesc = result.mGrowChange == null ? null : result.mGrowChange.mBornLimit;
                        if(!TextUtils.isEmpty(bornDesc)){

                            bornLimitView.setText(bornDesc);
                            // The birthday is stored in seconds while server time is in
                            // milliseconds, hence the division; for example a birthday 5 days
                            // ahead gives 432000 s, which is 5 days and shows the prompt, and a
                            // past birthday gives a negative count, which also passes the under-7
                            // check.
                            long bornLimitIntervalSeconds = BabyManager.getInstance().getBabyModel().birthday - TimeUtils.getServerTime() / 1000;

                            // 到了宝宝生日的周期
                            if((int) (bornLimitIntervalSeconds / 86400) < 7){
                                statusView.setVisibility(View.VISIBLE);
                                statusView.setText("出生啦?");
                                statusView.setTag(result.mType);
                                statusView.setOnClickListener(ToolHomeFragment.this);
                            }
                        }else {
                            bornLimitLayout.setVisibility(View.GONE);
                        }

                        lengthDescView.setText("胎长");
                        weightDescView.setText("胎重");

                        refreshGrouth(result.mGrowChange);

                        // The current time is in milliseconds while the birthday is in seconds;
                        // isDayAfterToday converts the birthday before comparing calendar days.
                        boolean bDayAfter = isDayAfterToday(BabyManager.getInstance().getBabyModel().birthday, System.currentTimeMillis());
                        //如果到了宝宝生日，弹出切换到宝宝的弹框
                        if (bDayAfter) {
                            // The preference key includes the baby id, so the switch dialog is
                            // offered only once per baby even across many loads after the
                            // birthday.
                            boolean bShowDialog = PreferenceUtils.getBoolean(k(), BabyManager.getInstance().getBabyModel().id + "_show_baby_dialog", false);
                            if (!bShowDialog) {
                                showTimeSwitchDialog();
                                PreferenceUtils.putBoolean(k(), BabyManager.getInstance().getBabyModel().id + "_show_baby_dialog", true);
                            }
                        }

                        // The stars run only while the status prompt is visible, drawing attention
                        // to it.
                        if(statusView.getVisibility() == View.VISIBLE){
                            starAnimator.start();
                        }
                        break;
                    case 2:
                        tagView.setVisibility(View.VISIBLE);
                        bornLimitLayout.setVisibility(View.GONE);
                        statusView.setVisibility(View.GONE);
                        lengthDescView.setText("身高");
                        weightDescView.setText("体重");
                        refreshGrouth(result.mGrowChange);
                        break;
                    default:
                        profileBottomView.setVisibility(View.GONE);
                        break;
                }
            }

            // Mode 2 puts tools first, mode 1 puts them after recommendations; reminders and posts
            // always follow, and clear followed by append replaces every row, including rows
            // patched by RemindMarkEvent.
            private void setDateWithList(ToolHomeResult result) {
                List<Object> items = new ArrayList<>();
                if(uiMode == 2){
                    addTool(items, result);
                }

                addRec(items, result);

                if(uiMode == 1){
                    addTool(items, result);
                }

                addRemind(items, result);

                addPost(items, result);

                mListAdapter.clear();
                mListAdapter.append(items);

            }

            // The whole tool list is added as a single row object, which buildEventProperties and
            // addEventItem later recognise by its List type; a title row comes first and a type 7
            // row closes the section.
            private void addTool(List<Object> items, ToolHomeResult result) {
                if(!UrlHandler.isEmpty(result.mTools)){
                    if(result.mIsMoreTool){
                        Intent moreIntent = ToolNavigator.getMoreIntent(l());
                        moreIntent.putExtra("router_target", "yb/main/mine");
                        // When more tools exist the title row carries an intent to the full tool
                        // list, with a router target extra telling the destination where to go.
                        items.add(new HomeListItem(1, "贴心工具", "全部工具", moreIntent));
                    }else {
                        items.add(new HomeListItem(1, "贴心工具", null, null));
                    }
                    items.add(result.mTools);
                    items.add(new HomeListItem(7));
                }
            }

            // Each recommend row gets its index as mPosition and a category prefix written into
            // mSubject on the result object itself, so the same object processed twice would carry
            // the prefix twice.
            private void addRec(List<Object> items, ToolHomeResult result) {
                if(!UrlHandler.isEmpty(result.mRecommendInfos)){
                    items.add(new HomeListItem(1, "今日推荐", null, null));
                    int length = result.mRecommendInfos.size();
                    for (int i = 0; i < length; i++) {
                        RecommendInfo recommendInfo = result.mRecommendInfos.get(i);
                        recommendInfo.mPosition = i;
                        switch (recommendInfo.mBizType) {
                            case 2:
                                recommendInfo.mSubject = "食谱 | " + recommendInfo.mSubject;
                                break;
                            case 10:
                                recommendInfo.mSubject = "知识 | " + recommendInfo.mSubject;
                                break;
                            case 30:
                                recommendInfo.mSubject = "儿歌 | " + recommendInfo.mSubject;
                                break;
                        }
                        // When the adapter has a food ad it is inserted just before every recipe
                        // row (biz type 2), so several recipe rows each get the same ad object
                        // before them.
                        if (recommendInfo.mBizType == 2) {
                            RecommendInfo foodAd = listAdapter.getFoodAd();
                            if (foodAd != null) {
                                items.add(foodAd);
                            }
                        }
                        items.add(recommendInfo);
                    }

                    items.add(new HomeListItem(7));
                }
            }

            private void addRemind(List<Object> items, ToolHomeResult result) {
                if(!UrlHandler.isEmpty(result.mRemindInfo)){
                    // The manage label is an empty string, not hidden, when the account birthday
                    // is unset; the row still carries the manager intent either way.
                    items.add(new HomeListItem(1, "温馨提醒", isRemindButtonHidden() ? "" : "管理", new Intent(l(), RemindManagerActivity.class)));
                    if (result.mRemindInfo != null && !result.mRemindInfo.isEmpty()) {
                        int length = result.mRemindInfo.size();
                        for (int i = 0; i < length; i++) {
                            RemindInfo remindInfo = result.mRemindInfo.get(i);
                            remindInfo.mPosition = i;
                            items.add(remindInfo);
                        }
                    }
                    // A type 3 row follows the reminders; buildEventProperties treats that type as
                    // a fixed entry inside the reminder section.
                    items.add(new HomeListItem(3));

                    items.add(new HomeListItem(7));

                }
            }

            // Only the first post receives the adapter's list ads, and a type 6 footer row with
            // the more-posts intent closes the section.
            private void addPost(List<Object> items, ToolHomeResult result) {
                if(!UrlHandler.isEmpty(result.mForumList)){
                    items.add(new HomeListItem(1, "同龄妈妈热聊", null, null));

                    int length = result.mForumList.size();
                    for (int i = 0; i < length; i++) {
                        ForumPostData forumPostData = result.mForumList.get(i);
                        if (i == 0) {
                            forumPostData.mListAds = listAdapter.getListAds();
                        }
                        forumPostData.mPosition = i;
                        items.add(forumPostData);
                    }
                    items.add(new HomeListItem(6, "更多热议", null, ToolNavigator.getMoreIntent(l())));
                }

            }

            // A null growth block hides the whole bottom area; otherwise weight and height each
            // hide their parent group when empty, so the layout collapses around whichever value
            // is present.
            private void refreshGrouth(GrowthChange growthChange) {
                if (growthChange != null) {
                    profileBottomView.setVisibility(View.VISIBLE);
                    tagView.setText("成长变化");
                    if (TextUtils.isEmpty(growthChange.mWeight)) {
                        ((ViewGroup) weightView.getParent()).setVisibility(View.GONE);
                    } else {
                        ((ViewGroup) weightView.getParent()).setVisibility(View.VISIBLE);
                        weightView.setText(growthChange.mWeight);
                    }

                    if (TextUtils.isEmpty(growthChange.mHeight)) {
                        ((ViewGroup) lengthView.getParent()).setVisibility(View.GONE);
                    } else {
                        ((ViewGroup) lengthView.getParent()).setVisibility(View.VISIBLE);
                        lengthView.setText(growthChange.mHeight);
                    }
                    if (TextUtils.isEmpty(growthChange.mDesc)) {
                        growthDescView.setVisibility(View.GONE);
                    } else {
                        growthDescView.setVisibility(View.VISIBLE);
                        growthDescView.setText(growthChange.mDesc);
                        // The description is clickable only when it has text, and onClick opens
                        // the growth page for it.
                        growthDescView.setOnClickListener(ToolHomeFragment.this);
                    }
                }

                else {
                    profileBottomView.setVisibility(View.GONE);
                }
            }

            // time1 is in seconds and time2 in milliseconds; both are formatted as zero-padded
            // yyyy-MM-dd in GMT+8, so comparing the strings compares calendar days, and a birthday
            // at 23:00 yesterday with now at 01:00 today returns true.
            private boolean isDayAfterToday(long time1, long time2) {
                // 如果时间2在时间1之后（包括时间1），则返回true。
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                String time1Str = sdf.format(time1*1000);
                String time2Str = sdf.format(time2);
                return time2Str.compareTo(time1Str) >= 0;
            }

            // 宝宝生日还未填写，则不显示
            private boolean isRemindButtonHidden(){
                // The flag comes from the user account birthday, not from the baby model; a value
                // of 0 counts as not filled.
                if(isBabyBirthDayNotFilled()){
                    return true;
                }
                return false;
            }

            private boolean isBabyBirthDayNotFilled(){
                if(UserAccountManager.getInstance().getUser().birthday == 0){
                    return true;
                }
                return false;
            }
        };
    }


    /**
     * The audio service is bound here and unbound in x, so the connection exists only while the
     * fragment is between those two calls.
     */
    @Override
    public void w() {
        super.w();
        Intent intent = new Intent(l(), AudioService.class);
        l().bindService(intent, this, Context.BIND_AUTO_CREATE);

        // The flag is set by the sign-in click, so returning from the sign-in page posts an event,
        // reloads the page once and clears the flag.
        if (needRefreshOnResume) {
            EventBus.a().d(new YuerbaoEvent(1));
            refreshData();
            needRefreshOnResume = false;
        }
        // Restarts the wave animation stopped in x.
        waveAnimator.start();
    }


    /**
     * Delegates to the superclass refresh, which goes through createPageRequest again and so picks
     * up the current baby id.
     */
    private void refreshData() {
        refresh();
    }


    /**
     * Loads the two ad slots whose results adCallBack handles under the same numbers; the type 4
     * load goes through the manager's loader.
     */
    private void loadAds() {
        AdManager.get(5).load();
        AdManager.get(4).getLoader().load();
    }

    /**
     * Type 2 reloads only when the event names a different baby from the loaded one and the
     * current baby is not locked; type 6 for the loaded baby updates only the header without a new
     * request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyStateChanged(BabyStateEvent event) {
        if (event.type == 2) {
            if (event.babyId != babyId && !BabyManager.getInstance().getBabyModel().locked) {
                refreshData();
                refreshBabyHeader();
            }
        } else if (event.type == 6) {
            if(event.babyId == babyId){
                refreshBabyHeader();
            }
        }
    }

    /**
     * Avatar, name, date and dot update only while the switch view is visible (mode 1); in mode 1
     * the title also becomes the baby name with a dropdown triangle, and the toolbar state is
     * recomputed at the end.
     */
    private void refreshBabyHeader() {
        if(babySwitchView.getVisibility() == View.VISIBLE){
            BabyModel babyModel = BabyManager.getInstance().getBabyModel();
            ImageLoader.with(ToolHomeFragment.this).load(babyModel.avatarUrl).centerCrop().placeholder(ToolResources.Drawable.shequ_img_avatar).into(babyAvatarView);
            babyNameView.setText(babyModel.name);
            babyDateView.setText(babyModel.dateText);
            if(BabyManager.getInstance().isAvatarDotVisible()){
                babyAvatarDot.setVisibility(View.VISIBLE);
            }else {
                babyAvatarDot.setVisibility(View.GONE);
            }
        }
        if(uiMode == 1){
            titleView.setText(BabyManager.getInstance().getBabyModel().name);
            // Padding of 3 dp separates the title text from the triangle drawn on its right.
            titleView.setCompoundDrawablePadding(DensityUtils.dip2px(3.0F));
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, ToolResources.Drawable.shequ_ic_title_triangle, 0);
        }
        updateTitleByScroll();
    }

    /**
     * A negative offset means the header has scrolled fully away, so the toolbar becomes fully
     * opaque; otherwise alpha is offset / 300, for example 150 px gives 0.5 and a background alpha
     * of 127, and 300 px or more takes the solid branch.
     */
    private void updateTitleByScroll() {
        int scrollOffset = computeScrollOffset(recyclerView);
        if (scrollOffset < 0) {

            // In mode 2 the toolbar swaps the text search field for the icon and clears the
            // field's listener so the hidden field cannot be tapped.
            if(uiMode == 2){
                backButton.setImageResource(ToolResources.Drawable.ic_navbar_back);
                searchIcon.setVisibility(View.VISIBLE);
                searchText.setVisibility(View.GONE);
                searchText.setOnClickListener(null);
            }

            dividerView.getBackground().setAlpha(255);
            toolBarLayout.setBackgroundColor(Color.WHITE);

            titleView.setAlpha(1);
            titleView.setTextColor(k_().getColor(ToolResources.Color2.text_main_33));
            searchIcon.setAlpha(255);
            searchIcon.setImageResource(ToolResources.Drawable.shequ_ic_sousuo_black);

            signAnimationView.setState(hasCheckIn, true);
        } else {
            float alpha = Math.abs(scrollOffset * 1.0f / 300);

            if (alpha < 1) {

                if(uiMode == 1){
                    // At offset 0 the mode 1 title is not clickable; any scroll greater than 0
                    // makes it open the baby switch dialog through onClick.
                    if(alpha == 0){
                        titleView.setOnClickListener(null);
                    }else{
                        titleView.setOnClickListener(this);
                    }
                }else {
                    searchText.setAlpha(1 - alpha);
                    searchIcon.setAlpha((int) (alpha * 255));

                    // Below alpha 0.5 the mode 2 toolbar shows the white back icon and the search
                    // text field; from 0.5 up it shows the dark back icon and the search icon, so
                    // at exactly 150 px the dark set is used.
                    if(alpha < 0.5){
                        backButton.setImageResource(ToolResources.Drawable.ic_navbar_back_white);
                        searchText.setVisibility(View.VISIBLE);
                        searchText.setOnClickListener(this);
                        searchIcon.setVisibility(View.GONE);
                    }else{
                        backButton.setImageResource(ToolResources.Drawable.ic_navbar_back);
                        searchIcon.setVisibility(View.VISIBLE);
                        searchText.setVisibility(View.GONE);
                        searchText.setOnClickListener(null);
                    }
                }
                dividerView.getBackground().setAlpha((int) (alpha * 255));
                toolBarLayout.getBackground().setAlpha((int) (alpha * 255));
                titleView.setAlpha(alpha);
                titleView.setTextColor(Color.WHITE);
                searchIcon.setImageResource(ToolResources.Drawable.shequ_ic_sousuo);

                signAnimationView.setState(hasCheckIn, false);
            } else {
                toolBarLayout.setBackgroundColor(Color.WHITE);
                titleView.setTextColor(k_().getColor(ToolResources.Color2.text_main_33));
                searchIcon.setImageResource(ToolResources.Drawable.shequ_ic_sousuo_black);

                signAnimationView.setState(hasCheckIn, true);
            }
            // Between the two branches nothing changes, so headerExpanded keeps its value while
            // scrolling near 300 px in either direction.
            if (scrollOffset < lastScrollOffset && scrollOffset < 300) {
                headerExpanded = true;
            } else if (scrollOffset > lastScrollOffset && scrollOffset > 300) {
                headerExpanded = false;
            }
            lastScrollOffset = scrollOffset;
        }
    }

    /**
     * Returns -1 as soon as n() on the layout manager is above 0; otherwise it uses the first
     * child's height minus k() for that child, and an empty recycler returns 0.
     */
    private int computeScrollOffset(RecyclerView recyclerView) {

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = layoutManager.n();
        if (position > 0) {
            return -1;
        }
        View firstChild = recyclerView.getChildAt(0);
        int scrollOffset = firstChild == null ? 0 : firstChild.getHeight() - layoutManager.k(firstChild);
        return scrollOffset;
    }

    /**
     * Type 4 ignores null or empty lists and otherwise stores the first ad for clicks and replaces
     * the adapter's ads; type 5 passes the list, possibly null, straight to addAds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adCallBack(AdEvent event){
        switch (event.type){
            case 4:
                if(event.ads!= null && ! event.ads.isEmpty()){
                    adInfo = event.ads.get(0);
                    listAdapter.setAds(event.ads);
                }
                break;
            case 5:
                listAdapter.addAds(event.ads);
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshEvent event) {
        refreshData();
    }

    /**
     * Every reminder whose biz id, as a string, equals the event's id gets the new mark, and its
     * adapter position is shifted by one when the adapter has a header, so item index 3 becomes
     * position 4.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RemindMarkEvent event) {
        for (int i = 0; i < listAdapter.getItems().size(); i++) {
            Object object = listAdapter.getItems().get(i);
            if (object instanceof RemindInfo) {
                if (TextUtils.equals(String.valueOf(((RemindInfo)object).mBizId), event.bizId)) {
                    ((RemindInfo)object).mShowMark = event.showMark;
                    listAdapter.notifyItemChanged((listAdapter.hasHeader() ? 1 : 0) + i);
                }
            }
        }
    }

    /**
     * The service-side cleanup runs only if the connection completed, but unbindService is always
     * called to match the bind in w.
     */
    @Override
    public void x() {
        super.x();
        if (audioService != null) {
            audioService.removeProgressListener(this);
            audioService.bindWidget((Activity) null, null);
        }
        l().unbindService(this);
        waveAnimator.stop();
    }

    /**
     * Reverses the EventBus call from the view creation and releases the star animation, pull-zoom
     * layout and sign-in bitmaps.
     */
    @Override
    public void h() {
        super.h();
        EventBus.a().c(this);
        starAnimator.stop();
        pullZoomLayout.release();
        signAnimationView.releaseBitmaps();
    }

    /**
     * Records ad tracking for the ads currently held by the adapter.
     */
    @Override
    public void e(Bundle savedInstanceState) {
        super.e(savedInstanceState);
        TrackUtils.track(1, listAdapter.getAds());
    }

    /**
     * The binder is cast to AudioService.LocalBinder, so this works only with that service's
     * binder; once cast, the fragment listens for progress and attaches the mini audio widget.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        audioService = ((AudioService.LocalBinder) service).getService();
        audioService.addProgressListener(this);
        audioService.bindWidget(l(), microAudioWidget);
    }


    @Override
    public void onServiceDisconnected(ComponentName name) {
        audioService = null;
    }

    /**
     * Reacts only to the listed progress values, and only when a recommend is playing and the
     * service has an album; the adapter shows playing only if the album id matches that
     * recommend's biz id.
     */
    @Override
    public void onProgressChanged(int progress) {
        if (listAdapter != null && listAdapter.getPlayingRecommend() != null && audioService.getAlbum() != null
                && (progress == 10086 || progress == 0 || progress == 2 || progress == 1)) {
            if (listAdapter.getPlayingRecommend().mBizId == audioService.getAlbum().id) {
                listAdapter.setPlaying(audioService.isPlaying());
            } else {
                listAdapter.setPlaying(false);
            }
        }
    }

    /**
     * Returns without playing when the row has no media or the service is not bound; with onlyPlay
     * true and the same album already loaded it only resumes, otherwise it builds an album from
     * the row and starts from the first media item.
     */
    public void playRecommendAudio(boolean onlyPlay, RecommendInfo info) {
        if (info.mMediaList == null || info.mMediaList.isEmpty() || audioService == null) {
            return;
        }
        // When onlyPlay is true both the service album and the adapter's playing recommend must be
        // non-null, because their ids are read before any check.
        if (!onlyPlay || audioService.getAlbum().id != listAdapter.getPlayingRecommend().mBizId) {
            Album album = new Album();
            album.id = info.mBizId;
            album.title = info.mSubject;
            album.program_count = info.mMediaList.size();

            AlbumImg albumImg = new AlbumImg();
            // The single image URL fills all three thumbnail sizes, since the recommend row
            // carries only one image.
            albumImg.thumb_200 = info.mImg;
            albumImg.thumb_400 = info.mImg;
            albumImg.thumb_800 = info.mImg;
            album.albumImg = albumImg;

            audioService.setAlbumPlaylist(album, info.mMediaList);
            audioService.selectProgram(info.mMediaList.get(0));
        }
        audioService.play();
    }


    /**
     * Shown once per baby from setDateWithHeader, guarded by the preference flag there.
     */
    private void showTimeSwitchDialog(){
        SwitchToTimeDialog dialog = SwitchToTimeDialog.newInstance();
        dialog.show(l().f(), "SwitchToTimeDialog");
    }

    /**
     * Dispatches by view id between the trace engine's enter and exit calls; ids not listed fall
     * through and only the trace calls run.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v,this);
        int i = v.getId();
        if (i == ToolResources.Id.iv_actionbar_back) {
            l().finish();
        } else if (i == ToolResources.Id.iv_search || i == ToolResources.Id.tv_search) {
            Intent intent = new Intent(l(), SearchActivity.class);
            intent.putExtra("from_source", "yeb");
            // The hint is sent as the keyword only when the text field was tapped and the hint is
            // non-empty; the icon opens search with no keyword.
            if(v.getId() == ToolResources.Id.tv_search && !TextUtils.isEmpty(searchText.getHint())){
                intent.putExtra("keyword", searchText.getHint().toString());
            }
            a(intent);
            Map<String, Object> properties = new HashMap<>();
            properties.put("router", "bb/forum/child_care_home");
            analyse("搜索入口_点击", properties);
        } else if (i == ToolResources.Id.iv_sign) {
            Intent intent = new Intent(k(), BaseWebActivity.class);
            intent.putExtra("title", "签到");
            intent.putExtra("url", "http://m.app.example/sign-in/index.html");

            // Set before launching so the sign-in result is picked up on the next resume.
            needRefreshOnResume = true;
            Map<String, Object> properties = new HashMap<>();
            properties.put("router", "bb/forum/child_care_home");
            analyse("育儿宝首页_用户信息区_签到", properties);
            a(intent);
        } else if (i == ToolResources.Id.tv_status) {
            Intent intent = new Intent(l(), BabyProfileActivity.class);
            intent.putExtra("baby_id", BabyManager.getInstance().getBabyModel().id);
            a(intent);
        } else if (i == ToolResources.Id.tv_growth_desc) {
            HybridRouter.openUrl("http://m.app.example/tools/growing.html", k());
            Map<String, Object> properties = new HashMap<>();
            properties.put("router", "bb/forum/child_care_home");
            analyse("育儿助手首页_用户信息区_成长变化", properties);
        } else if (i == ToolResources.Id.toolbar_title ||i == ToolResources.Id.baby_switch_view) {
            BabySwitchDialogFragment dialogFragment = BabySwitchDialogFragment.newInstance();
            dialogFragment.show(l_(), "BabySwitchDialogFragment");
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Builds one exposure item for the list; edition is set only for modes 1 and 2, and content is
     * the string from buildEventProperties.
     */
    @Override
    public List<AnalyseItem> getAnalyseItems() {
        List<AnalyseItem> analyseItems = new ArrayList<>();

        ExposeItem item = new ExposeItem((PullToRefreshRecyclerView) getRefreshView());
        Map<String, Object> params = new HashMap<>();
        params.put("e_name", "育儿宝首页_曝光点击");
        params.put("router", "bb/forum/child_care_home");
        if(uiMode == 1){
            params.put("edition", "孕期");
        }else if (uiMode == 2){
            params.put("edition", "育儿");
        }
        params.put("content", buildEventProperties());
        item.setParams(params);

        analyseItems.add(item);
        return analyseItems;
    }

    /**
     * Adapter positions map to item indexes by subtracting 1, so position 0 is the header; a first
     * position of 0 is moved to 1 to skip it, and an empty adapter or any exception returns an
     * empty string.
     */
    private String buildEventProperties(){
        try {
            if(listAdapter != null && !listAdapter.getItems().isEmpty()){
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstPosition = layoutManager.n();
                int lastPosition = layoutManager.p();
                if(firstPosition == 0){
                    firstPosition = 1;
                }
                List<HomeSection> sections = new ArrayList<>();
                HomeSection current = null;
                for (int i = firstPosition; i <= lastPosition; i++) {
                    // Rows are grouped into sections: titled HomeListItem rows open a new section,
                    // type 3 rows add a fixed entry to the reminder section, and content rows go
                    // to the current section.
                    Object item = listAdapter.getItems().get(i - 1);
                    //当第一个item没有header时，向后寻找Listitem的头部
                    if (i == firstPosition && ! (item instanceof HomeListItem)) {
                        // The scan starts at index i - 1, which is the row itself and never
                        // matches. It continues down to index 0.
                        for (int j = i - 1; j >= 0; j--) {
                            Object homeListItem = listAdapter.getItems().get(j);
                            if(homeListItem instanceof  HomeListItem ){
                                // Found while scanning back, a type 3 row means the visible rows
                                // start inside the reminder block, so the fixed reminder entry is
                                // added.
                                if(((HomeListItem)homeListItem).type == 3){
                                    if(current == null){
                                        current = new HomeSection();
                                        current.title = "温馨提醒";
                                        sections.add(current);
                                    }
                                    HomeSectionItem sectionItem = new HomeSectionItem("八杯水", "0");
                                    current.items.add(sectionItem);
                                }else {
                                    // Found while scanning back, a section header becomes the
                                    // current section, and the first visible row is counted in it
                                    // even though its title row is off screen.
                                    current = new HomeSection();
                                    current.title = ((HomeListItem) homeListItem).title;
                                    sections.add(current);
                                    addEventItem(item, current);
                                }
                                break;
                            }
                        }
                    }

                    //当item为HomeListItem时
                    else if (item instanceof HomeListItem) {
                        //整个头部为"温馨提醒"时
                        if(((HomeListItem)item).type == 3){
                            if(current == null){
                                current = new HomeSection();
                                current.title = "温馨提醒";
                                sections.add(current);
                            }
                            HomeSectionItem sectionItem = new HomeSectionItem("八杯水", "0");
                            current.items.add(sectionItem);
                        }
                        // item为头部时
                        else if(!TextUtils.isEmpty(((HomeListItem) item).title)){
                            current = new HomeSection();
                            current.title = ((HomeListItem) item).title;
                            sections.add(current);
                        }
                    }
                    //向digest添加消息
                    else {
                        // If no section has been opened yet, current is null and addEventItem
                        // throws, which the outer catch turns into an empty result.
                        addEventItem(item, current);
                    }
                }

                // Output has the shape {"title":{"name":value}}, with titles and names quoted and
                // values appended as they are, for example {"今日推荐":{"知识":12}} for one knowledge
                // row with biz id 12.
                StringBuilder eventProperties = new StringBuilder();
                eventProperties.append("{");
                for (int i = 0; i < sections.size(); i++) {
                    HomeSection section = sections.get(i);
                    eventProperties.append("\"").append(section.title).append("\"")
                            .append(":").append("{");
                    for (int j = 0; j < section.items.size(); j++) {
                        HomeSectionItem item = section.items.get(j);
                        eventProperties.append("\"").append(item.name).append("\"")
                                .append(":").append(item.value);
                        if(j != section.items.size()-1){
                            eventProperties.append(",");
                        }
                    }
                    eventProperties.append("}");
                    if(i != sections.size()-1){
                        eventProperties.append(",");
                    }
                }
                eventProperties.append("}");
                return eventProperties.toString();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Maps each row type to a label paired with its id; recommend and reminder biz types not
     * listed add nothing, and current must be non-null.
     */
    private void addEventItem(Object item, HomeSection current) {
        if(item instanceof RecommendInfo){
            switch (((RecommendInfo) item).mBizType){
                case 10:
                    current.items.add(new HomeSectionItem("知识", ((RecommendInfo) item).mBizId+""));
                    break;
                case 20:
                    current.items.add(new HomeSectionItem("经验", ((RecommendInfo) item).mBizId+""));
                    break;
                case 2:
                    current.items.add(new HomeSectionItem("食谱", ((RecommendInfo) item).mBizId+""));
                    break;
                case 30:
                    current.items.add(new HomeSectionItem("儿歌", ((RecommendInfo) item).mBizId+""));
                    break;
                case 1:
                    current.items.add(new HomeSectionItem("投票", ((RecommendInfo) item).mBizId+""));
                    break;
                case 0:
                    current.items.add(new HomeSectionItem("帖子", ((RecommendInfo) item).mBizId+""));
                    break;
                case 5:
                    current.items.add(new HomeSectionItem("广告", ((RecommendInfo) item).mBizId+""));
                    break;


            }
        }else if(item instanceof RemindInfo){
            switch (((RemindInfo) item).mBizType){
                case 1:
                    current.items.add(new HomeSectionItem("体检提醒", ((RemindInfo) item).mBizId+""));
                    break;
                case 2:
                    current.items.add(new HomeSectionItem("疫苗提醒", ((RemindInfo) item).mBizId+""));
                    break;
                case 10:
                    current.items.add(new HomeSectionItem("亲子游戏", ((RemindInfo) item).mBizId+""));
                    break;
            }
        }else if(item instanceof ForumPostData){
            current.items.add(new HomeSectionItem("帖子", ((ForumPostData) item).mPostId+""));
        }else if(item instanceof List && (((List) item).get(0) instanceof Tool)){
            for (Tool tool : (List<Tool>)item) {
                // Each tool contributes its name paired with its URL rather than an id.
                current.items.add(new HomeSectionItem(tool.mName, tool.mUrl));
            }
        }
    }
}
