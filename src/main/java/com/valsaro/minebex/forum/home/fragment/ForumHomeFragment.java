/*
 * Builds a forum home screen: a pull-to-refresh NestedScrollView holds a swipeable baby header
 * with per-baby growth cards and, below it, a fixed-height ViewPager of feed tabs. refresh() sends
 * a local broadcast, requests the tab config until it succeeds (afterwards it only notifies the
 * visible tab) and reloads the baby list every time. A successful tab config goes through
 * loadTabIcons on a background task into applyTabConfig, while the baby list goes through
 * bindBabies and bindBabyGroups, which reuse cached holders. EventBus handlers, registered in
 * onCreateView and unregistered in onDestroyView, react to baby changes, child request results,
 * item updates and ad results. updateNestedScroll decides whether the outer scroll view or the
 * current tab's RecyclerView takes vertical scrolling.
 */
package com.valsaro.minebex.forum.home.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.event.BabyChangeEvent;
import com.obterel.yuerbao.babymanager.model.Baby;
import com.obterel.yuerbao.event.IndexEvent;
import com.obterel.yuerbao.theme.ThemeManager;
import com.obterel.yuerbao.utils.ViewHelper;
import com.obterel.yuerbao.video.home.fragment.ShortVideoListFragment;
import com.obterel.yuerbao.video.post.ShortVideoPostHelper;
import com.obterel.yuerbao.widget.MutilTabPullToRefreshNestedScrollView;
import com.obterel.yuerbao.widget.NoScrollViewPager;
import com.obterel.yuerbao.widget.SwitchableNestedScrollView;
import com.valsaro.android.ad.AdEvent;
import com.valsaro.android.ad.AdRequests;
import com.valsaro.android.analyse.AnalysePagerAdapter;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.StatusBarUtil;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.TimeUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.dialog.YuerCommonAdsDialog;
import com.valsaro.minebex.forum.home.ForumHomeView;
import com.valsaro.minebex.forum.home.adapter.YuerHeaderPagerAdapter;
import com.valsaro.minebex.forum.home.event.HomeItemChangedEvent;
import com.valsaro.minebex.forum.home.event.HomeItemSelectedEvent;
import com.valsaro.minebex.forum.home.event.RequestResultEvent;
import com.valsaro.minebex.forum.home.holder.BaseHolder;
import com.valsaro.minebex.forum.home.holder.EmptyHolder;
import com.valsaro.minebex.forum.home.holder.GrowthHolder;
import com.valsaro.minebex.forum.home.holder.RecipeHolder;
import com.valsaro.minebex.forum.home.holder.ProblemHolder;
import com.valsaro.minebex.forum.home.holder.RadioHolder;
import com.valsaro.minebex.forum.home.holder.ToolBoxHolder;
import com.valsaro.minebex.forum.home.holder.CareTitleHolder;
import com.valsaro.minebex.forum.home.model.ActivityModel;
import com.valsaro.minebex.forum.home.model.TabConfigResult;
import com.valsaro.minebex.forum.home.model.TabModel;
import com.valsaro.minebex.forum.home.model.YuerBabyInfo;
import com.valsaro.minebex.forum.home.model.YuerHomeBabyList;
import com.valsaro.minebex.forum.home.model.YuerHomeItem;
import com.valsaro.minebex.forum.home.request.BabyListRequest;
import com.valsaro.minebex.forum.home.request.TabConfigRequest;
import com.valsaro.minebex.forum.utils.ForumViewHelper;
import com.valsaro.minebex.imageloader.ImageLoadListener;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.valsaro.android.utils.DateUtils;
import com.valsaro.android.utils.VersionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 育儿Tab页/论坛首页
 *
 */
@AnalysePage(pageName = "社区首页")
public class ForumHomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Integer.MIN_VALUE marks the color as not yet computed; initStatusBar resolves it once and
     * reuses it on later calls. A value of 0 is a fully transparent color.
     */
    private int statusBarColor = Integer.MIN_VALUE;
    private int statusBarHeight;
    private int topBarHeight;

    private EmptyView emptyView;
    private MutilTabPullToRefreshNestedScrollView refreshLayout;
    private SwitchableNestedScrollView scrollView;
    private TextView refreshHintView;
    private TextView searchView;

    private NoScrollViewPager babyViewPager;
    /**
     * Last successful baby list; bindBabyGroups reads from it at the header pager's current index.
     */
    private ArrayList<YuerBabyInfo> babyList;

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private YuerHeaderPagerAdapter babyPagerAdapter;
    private TabPagerAdapter tabAdapter;

    // 每一个状态的Holder缓存
    private android.support.v4.util.ArrayMap<String, BaseHolder> holderCache = new android.support.v4.util.ArrayMap<>();
    // 上一个选择的宝宝tab对应的全部item享有宝宝id
    private long babyId;
    // 切换宝宝的左右箭头
    private View prevBabyButton;
    private View nextBabyButton;
    // 成长变化区域
    private LinearLayout growthContainer;
    // 上一个选择的宝宝在list上面的索引
    private int currentBabyIndex;

    /**
     * One listener per RecyclerView, so updateNestedScroll, which runs on every outer scroll and
     * tab switch, attaches each list's listener only once.
     */
    private HashMap<RecyclerView, RecyclerView.OnScrollListener> scrollListeners = new HashMap<>();

    /**
     * Set when the tab config request succeeds and cleared again if the icon task fails; while
     * false, refresh requests the config instead of notifying the current tab.
     */
    private boolean tabConfigLoaded;
    /**
     * Pixel height given to the tab ViewPager; onSaveInstanceState saves it so a recreated view
     * can skip measuring.
     */
    private int containerHeight;
    private int scrollY;
    /**
     * Held so onDestroyView can cancel the icon download.
     */
    private AsyncTask<Void, Void, Boolean> iconTask;

    // tab数据
    private List<TabModel> tabs = new ArrayList<>();

    private FragmentManager childFragmentManager;

    private BabyListRequest babyListRequest;
    private TabConfigRequest tabConfigRequest;

    /**
     * Preference key for server time in seconds, written by updateLastRequestTime.
     */
    private final String lastRequestTimeKey = "forum_home_lastrequest_time";
    /**
     * Preference key for the start-of-day millis of the day the ad dialog was last shown.
     */
    private final String adsLastShowTimeKey = "yuer_home_ads_last_show_time";
    /**
     * Ten minutes, compared in seconds against the stored request time.
     */
    private final int refreshIntervalSeconds = 10 * 60;

    /**
     * Starts true so the first successful load plays the hint; pull-to-refresh sets it again and
     * playHintAnimation clears it, so the hint plays once per refresh and not on every
     * RequestResultEvent.
     */
    private boolean needRefresh = true;
    /**
     * Per-instance guard, so the ad request is made at most once while this fragment object lives.
     */
    private boolean adsShown;

    /**
     * Order matters: initStatusBar sets statusBarHeight and topBarHeight, which initToolbar and
     * initViews read for margins, and initViews creates viewPager and babyViewPager before refresh
     * uses them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forum_fragment_yuer, container, false);
        initStatusBar();
        initToolbar(view);
        initViews(view, savedInstanceState);
        refresh();
        EventBus.getDefault().register(this);
        return view;
    }

    private void initStatusBar() {
        FragmentActivity activity = getActivity();
        if (statusBarColor == Integer.MIN_VALUE) {

            if (VersionUtils.isLightStatusBarSupported()) {
                statusBarColor = 0;
            } else {
                statusBarColor = ContextCompat.getColor(activity, R.color.colorPrimaryDark1);
            }
        }
        // Reapplied on every call, including from onHiddenChanged when the fragment is shown
        // again.
        StatusBarUtil.setStatusBarColorWithMode(activity, statusBarColor, true);
        statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
        topBarHeight = ViewHelper.getActionBarHeight(activity);
    }

    private void initToolbar(View view) {
        View toolbar = view.findViewById(R.id.toolbar);

        // With a translucent status bar the content is laid out beneath it, so the toolbar is
        // pushed down by the status bar height.
        if (VersionUtils.isTranslucentStatusSupported()) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            params.topMargin = statusBarHeight;
        }
        searchView = view.findViewById(R.id.tv_yuer_toolbar_search);
        searchView.setOnClickListener(this);
        view.findViewById(R.id.iv_yuer_toolbar_all_groups).setOnClickListener(this);
    }

    private void initViews(View view, Bundle savedInstanceState) {
        refreshLayout = view.findViewById(R.id.ptr_yuer);
        scrollView = (SwitchableNestedScrollView) refreshLayout.getRefreshableView();
        emptyView = view.findViewById(R.id.forum_home_empty_view);
        refreshHintView = view.findViewById(R.id.tv_header_refresh_hint);
        growthContainer = view.findViewById(R.id.ll_growth_change_container);
        ImageView postButton = view.findViewById(R.id.iv_forum_post);
        postButton.setOnClickListener(this);
        emptyView.showLoading();

        // The refresh layout starts below the toolbar, plus the status bar when translucent; e.g.
        // a 56dp bar and a 24dp status bar give an 80dp margin, and the refresh hint sits 12dp
        // lower at 92dp.
        int marginTop = topBarHeight;
        if (VersionUtils.isTranslucentStatusSupported()) {
            marginTop += statusBarHeight;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) refreshLayout.getLayoutParams();
        params.topMargin = marginTop;
        ((ViewGroup.MarginLayoutParams)refreshHintView.getLayoutParams()).topMargin = marginTop + ScreenUtils.dpToPx(12);

        // initTabs must run before the scroll listener below can fire, because updateNestedScroll
        // reads viewPager.
        initTabs(view, scrollView, savedInstanceState);
        initBabyHeader(view);

        // Each outer scroll re-decides which container owns the gesture; needDispatch is true only
        // once the outer view can scroll no further down.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // 已经滚到底部了，交给RecyclerView处理父容器的滚动
            boolean needDispatch = !ViewCompat.canScrollVertically(scrollView, 1);
            updateNestedScroll(needDispatch);

            this.scrollY = scrollY;
        });

        // A themed post icon replaces the layout's default when a URL is set; if it fails to load,
        // a bundled drawable is used.
        if (!TextUtils.isEmpty(ThemeManager.getInstance().getForumPostAddIconUrl())) {
            ImageLoader.with(this).load(ThemeManager.getInstance().getForumPostAddIconUrl()).listener(new ImageLoadListener() {
                @Override
                public void onLoadStarted() {
                }

                @Override
                public void onLoadFailed() {
                    postButton.setImageResource(R.drawable.ic_recipes_publish);
                }

                @Override
                public void onLoadSuccessed(Bitmap loadedImage, Object forumHomeModel) {
                }
            }).into(postButton);
        }

        // Pull-to-refresh re-arms the hint animation; the spinner is stopped in the
        // RequestResultEvent handler.
        refreshLayout.setOnRefreshListener(refreshView -> {
            needRefresh = true;
            refresh();
        });
    }

    private void refresh() {
        // 发送刷新广播
        Intent intent = new Intent("com.valsaro.android.action.forumRefresh");
        // Sent before any request is made; LocalBroadcastManager delivers it only to receivers in
        // this process.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        // Tab config is fetched until one request succeeds. After that a refresh only tells the
        // visible tab through onHomeRefresh, while the baby list is reloaded every time.
        if (tabConfigLoaded) {
            notifyHomeRefresh(viewPager.getCurrentItem());
        } else {
            loadTabConfig();
        }
        // loadBabyList returns early on its own if its previous request is still active.
        loadBabyList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Visibility can change while no view exists, and the fields used below are only set once
        // onCreateView has run.
        if (getView() == null) {
            return;
        }

        // On being shown again, the stored request time, the status bar and the tab chosen by the
        // intent are brought up to date.
        if (!hidden) {
            updateLastRequestTime();
            initStatusBar();

            selectTabFromIntent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IndexEvent event) {
        // Reacts only to index 3 and only when the host activity was routed to the forum home
        // target; page 1 is selected first and a "tab" extra can still override it.
        if (event.index == 3) {
            if (getActivity() != null && getActivity().getIntent() != null
                    && TextUtils.equals("bb/forum/home", getActivity().getIntent().getStringExtra("router_target"))) {
                viewPager.setCurrentItem(1);
                selectTabFromIntent();
            }
        }
    }

    private void selectTabFromIntent() {
        FragmentActivity activity = getActivity();
        if (activity == null || viewPager == null) {
            return;
        }

        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }

        // The current page is kept unless a valid "tab" extra or a video route overrides it.
        if (intent.hasExtra("tab")) {
            // Example: extra "2" with three tabs gives 3 >= 3, so page 2 is selected and the extra
            // removed. If tabs are not applied yet the count is too small, the extra stays, and
            // the call from applyTabConfig or onHiddenChanged applies it later.
            int index = AndroidUtils.parseInt(intent.getStringExtra("tab"));
            // tabAdapter加载异步任务，无法在前置就绪，故此处即便有数据也要通过tabAdapter判断
            if (tabAdapter != null && tabAdapter.getCount() >= index + 1) {
                viewPager.setCurrentItem(index);
                // 切换一次后就清除，不然一直会切换
                intent.removeExtra("tab");
            }
        }

        // A video route selects the video tab; if several tabs report isVideoTab, the last one
        // wins because the loop does not stop. The route extra is not removed, so each later call
        // selects it again.
        if (TextUtils.equals("yb/video/home", intent.getStringExtra("router_target"))) {
            for (int i = 0; i < tabAdapter.getCount(); i++) {
                if (tabs.get(i).isVideoTab()){
                    viewPager.setCurrentItem(i);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start so the ten-minute check in updateLastRequestTime happens whenever
        // the fragment returns to the screen.
        updateLastRequestTime();
    }

    /**
     * Selects the first baby flagged chosen; if none is, currentBabyIndex keeps its earlier value,
     * -1 after loadBabyList, and ViewPager treats a negative item as 0. The clamp below then makes
     * the arrows match page 0. Example: three babies with the second chosen select page 1 and show
     * both arrows.
     */
    private void bindBabies(ArrayList<YuerBabyInfo> babies) {
        babyPagerAdapter.setBabyList(babies);
        int size = babies.size();
        for (int i = 0; i < size; i++) {
            YuerBabyInfo info = babies.get(i);
            if (info.chosen) {
                currentBabyIndex = i;
                break;
            }
        }
        babyViewPager.setCurrentItem(currentBabyIndex, false);

        currentBabyIndex = Math.max(0, currentBabyIndex);

        updateBabyArrows(currentBabyIndex);
    }

    /**
     * 初始化宝宝Tab
     */
    private void initBabyHeader(View parent) {
        // 宝宝tab
        babyViewPager = parent.findViewById(R.id.yuer_home_header_view_pager);
        prevBabyButton = parent.findViewById(R.id.iv_yuer_home_header_prev_baby);
        nextBabyButton = parent.findViewById(R.id.iv_yuer_home_header_next_baby);
        prevBabyButton.setOnClickListener(this);
        nextBabyButton.setOnClickListener(this);

        // The header can be swiped as well as moved with the arrow buttons.
        babyViewPager.setCanScroll(true);
        babyPagerAdapter = new YuerHeaderPagerAdapter(getChildFragmentManager());
        babyViewPager.setAdapter(babyPagerAdapter);

        babyViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Skips work when the page already matches currentBabyIndex; loadBabyList resets
                // it to -1, so the first selection after a reload always counts as a change.
                if (currentBabyIndex != position) {
                    YuerBabyInfo babyInfo = babyPagerAdapter.getBabyInfo(position);

                    updateBabyArrows(position);
                    bindBabyGroups(babyInfo);

                    currentBabyIndex = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void updateBabyArrows(int position) {
        int count = babyPagerAdapter.getCount();
        if (count == 0) {
            return;
        }

        prevBabyButton.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // Prev is hidden on the first page and next on the last; --count turns the size into the
        // last index. Example: 3 babies at position 2 hide next and show prev. With no babies the
        // arrows are left as they are.
        nextBabyButton.setVisibility(position == --count ? View.GONE : View.VISIBLE);
    }

    private void initTabs(View parent, NestedScrollView scrollView, Bundle savedInstanceState) {
        tabLayout = parent.findViewById(R.id.tabs);
        viewPager = parent.findViewById(R.id.viewpager);

        // Kept in a field so tab fragments can later be found by their pager tag.
        childFragmentManager = getChildFragmentManager();
        tabAdapter = new TabPagerAdapter(childFragmentManager);
        viewPager.setAdapter(tabAdapter);

        tabLayout.setViewPager(viewPager);
        // Page changes are observed through the tab layout's own listener, which receives the
        // pager's events, so none is set directly on the pager.
        viewPager.setOnPageChangeListener(null);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 已经滚到底部了，交给RecyclerView处理父容器的滚动
                boolean needDispatch = !scrollView.canScrollVertically(1);
                updateNestedScroll(needDispatch);

                onTabSelected(position);

                // 防止子列表已经露出一部分，导致父容器显示不完整
                if (!needDispatch) {
                    // When the outer view is not at its bottom, the new tab's list is reset to its
                    // top so that scrolling moves the outer view first.
                    RecyclerView target = getCurrentTabRecyclerView();
                    if (target != null) {
                        target.scrollToPosition(0);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The tab pager needs an explicit height inside the scroll view; a saved height is reused,
        // otherwise it is measured after layout.
        int height = 0;
        if (savedInstanceState != null) {
            height = savedInstanceState.getInt("forum_container_height");
        }
        if (height > 0) {
            viewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        } else {
            // Posted so scrollView has been laid out before getHeight is read.
            viewPager.post(() -> {
                // 已经退出页面了就不继续处理了
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    int h = scrollView.getHeight();
                    // With a translucent status bar, or when layout gave no height, the value
                    // comes from the screen: e.g. 1920 - 168 - 72 - 267 (89dp at density 3) = 1413
                    // px.
                    if (VersionUtils.isTranslucentStatusSupported() || h == 0) {
                        // 按屏幕高度减去标题栏、状态栏和tab区域计算
                        containerHeight = ScreenUtils.getScreenHeight() - topBarHeight - statusBarHeight - ScreenUtils.dpToPx(89);
                    } else {
                        containerHeight = h;
                    }
                    viewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, containerHeight));
                }
            });
        }
    }

    private void onTabSelected(int position) {
        TabModel tabModel = tabs.get(position);
        if (tabModel == null) {
            return;
        }

        notifyTabShown(position);
    }

    /**
     * 选中tab时，通知子Fragment
     */
    private void notifyTabShown(int position) {
        // Finds the child fragment by the tag AndroidUtils.getSwitcherTag builds from the pager id
        // and position; nothing happens if that page has no fragment yet or it does not implement
        // ForumHomeView.
        Fragment fragment = childFragmentManager.findFragmentByTag(AndroidUtils.getSwitcherTag(R.id.viewpager, position));
        if (fragment != null && fragment instanceof ForumHomeView) {
            ((ForumHomeView) fragment).onTabShown();
        }
    }

    /**
     * 刷新时，通知当前子Fragment
     */
    private void notifyHomeRefresh(int position) {
        // Only the fragment at this position hears about the refresh; the other tabs are not told.
        Fragment fragment = childFragmentManager.findFragmentByTag(AndroidUtils.getSwitcherTag(R.id.viewpager, position));
        if (fragment != null && fragment instanceof ForumHomeView) {
            ((ForumHomeView) fragment).onHomeRefresh();
        }
    }

    /**
     * 加载tab列表
     */
    private void loadTabConfig() {
        // A request still in flight is left running instead of starting a second one.
        if (ViewHelper.isRequestActive(tabConfigRequest)) {
            return;
        }
        tabConfigRequest = new TabConfigRequest();
        tabConfigRequest.setCallback(new ResultCallback<TabConfigResult>() {
            @Override
            public void onSuccess(TabConfigResult result) {
                // Needs both a success flag and at least one tab. The icons are fetched before the
                // tabs are applied, so the tabs appear only after loadTabIcons finishes.
                if (result.isSuccess() && ForumViewHelper.isListNotEmpty(result.mTabs)) {
                    tabConfigLoaded = true;

                    loadTabIcons(result);
                    showActivityBanner(result.mActivity);
                } else {
                    // tabConfigLoaded stays false, so the retry in showLoadError requests the
                    // config again.
                    ToastUtils.showShortToast(result.mMessage);
                    showLoadError();
                }
            }

            @Override
            public void onError(Exception e) {
                showLoadError();
            }

            @Override
            public void onFinish() {
            }
        });
        addRequest(tabConfigRequest);
    }

    /**
     * 加载宝宝列表
     */
    private void loadBabyList() {
        if (ViewHelper.isRequestActive(babyListRequest)) {
            return;
        }
        // Reset so bindBabies picks the server's chosen baby afresh and the header's next page
        // selection is treated as a change.
        currentBabyIndex = -1;
        // Sends the id of the baby last bound, or the id set by a BabyChangeEvent; it is 0 before
        // either happens.
        babyListRequest = new BabyListRequest(babyId);
        babyListRequest.setCallback(new ResultCallback<YuerHomeBabyList>() {
            @Override
            public void onSuccess(YuerHomeBabyList result) {
                // Dropped when the fragment is no longer attached, since the views below would not
                // be on screen.
                if (result == null || getActivity() == null) {
                    return;
                }
                if (result.isSuccess() && !CollectionUtils.isEmpty(result.mBabyList)) {
                    babyList = result.mBabyList;
                    searchView.setText(result.mSearchContent);
                    bindBabies(babyList);
                    // Binds groups for whatever page the pager now shows: the chosen baby, or page
                    // 0 if none was chosen.
                    bindBabyGroups(babyList.get(babyViewPager.getCurrentItem()));
                    // The empty view is hidden here only once tabs exist; otherwise the tab config
                    // path or a RequestResultEvent hides it.
                    if (!tabs.isEmpty()) {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    // This retry reloads only the baby list, not the tab config.
                    emptyView.showError(v -> loadBabyList());
                }
            }

            @Override
            public void onError(Exception e) {
                emptyView.showError(v -> loadBabyList());
            }

            @Override
            public void onFinish() {
            }
        });
        addRequest(babyListRequest);
    }

    /**
     * Stores the baby's id first even when it has no groups; a null or empty list returns before
     * the container is cleared, so the previous cards stay shown.
     */
    private void bindBabyGroups(YuerBabyInfo info) {
        babyId = info.bid;
        ArrayList<YuerHomeItem> items = info.mGroups;
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        int size = items.size();
        growthContainer.removeAllViews();
        for (int i = 0; i < size; i++) {
            YuerHomeItem item = items.get(i);

            // Skips a tool title whose id matches the one stored under babyId +
            // "_yuer_care_click", e.g. "42_yuer_care_click", so a dismissed title stays hidden for
            // that baby.
            if (item.toolTitle != null && item.toolTitle.id == PreferenceUtils.getLong(AndroidUtils.getAppContext(), babyId + "_yuer_care_click")) {
                continue;
            }

            // Blank spacers are keyed by index, e.g. "grow_blank3", so each gets its own holder;
            // every other type maps to one holder, so a repeated type rebinds the same view.
            String key = TextUtils.equals("grow_blank", item.type) ? item.type + i : item.type;

            BaseHolder holder = holderCache.get(key);
            if (holder == null) {
                holder = createHolder(item.type);
                // Types createHolder does not know get no card.
                if (holder == null) {
                    continue;
                }
                holderCache.put(key, holder);
                growthContainer.addView(holder.itemView);
            } else {
                // Removing first means addView never receives a view that already has a parent,
                // and a reused view moves to its new place in list order.
                growthContainer.removeView(holder.itemView);
                growthContainer.addView(holder.itemView);
            }
            // Today mode is turned off only when baby_gender equals 3.
            if (holder instanceof GrowthHolder) {
                ((GrowthHolder)holder).setTodayMode(info.baby_gender != 3);
            }
            // Set visible on every bind, so a cached view that was hidden shows again.
            holder.itemView.setVisibility(View.VISIBLE);
            holder.bind(item);
        }
    }

    /**
     * Maps an item type to a holder whose layout is inflated against growthContainer without being
     * attached; the caller adds the view. Each holder receives this fragment and the current
     * babyId.
     */
    private BaseHolder createHolder(String type) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout parent = growthContainer;
        long babyId = this.babyId;
        if (TextUtils.equals("grow_change", type)) {
            return new GrowthHolder(inflater.inflate(R.layout.yuer_layout_home_item_growth, parent, false), this, babyId);
        } else if (TextUtils.equals("grow_question", type)) {
            return new ProblemHolder(inflater.inflate(R.layout.yuer_layout_home_item_growth_problem, parent, false), this, babyId);
        } else if (TextUtils.equals("grow_recipe", type)) {
            return new RecipeHolder(inflater.inflate(R.layout.yuer_layout_home_item_growth_recipe, parent, false), this, babyId);
        } else if (TextUtils.equals("grow_audio", type)) {
            return new RadioHolder(inflater.inflate(R.layout.yuer_layout_home_item_growth_radio, parent, false), this, babyId);
        } else if (TextUtils.equals("tool_box", type)) {
            return new ToolBoxHolder(inflater.inflate(R.layout.yuer_layout_home_item_tool_box, parent, false), this, babyId);
        } else if (TextUtils.equals("tool_title", type)) {
            return new CareTitleHolder(inflater.inflate(R.layout.yuer_layout_home_item_tool_title, parent, false), this, babyId);
        } else if (TextUtils.equals("grow_blank", type)) {
            return new EmptyHolder(inflater.inflate(R.layout.yuer_layout_home_item_group, parent, false), this, babyId);
        }
        return null;
    }

    /**
     * Downloads icons off the main thread. Any exception fails the whole config, while a tab whose
     * normal or selected icon cannot be loaded keeps a null drawable, which applyTabConfig leaves
     * unset.
     */
    private void loadTabIcons(final TabConfigResult result) {
        iconTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    for (TabModel tabModel : result.mTabs) {
                        Bitmap normalBitmap = loadIconBitmap(tabModel.normalIcon);
                        Bitmap selectedBitmap = loadIconBitmap(tabModel.selectedIcon);

                        if (normalBitmap == null || selectedBitmap == null) {
                            continue;
                        }

                        tabModel.drawable = createTabIcon(normalBitmap, selectedBitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                FragmentActivity activity = getActivity();
                // The result is dropped once the activity is destroyed, so no views are touched
                // afterwards.
                if (AndroidUtils.isActivityDestroyed(activity)) {
                    return;
                }
                if (!success) {
                    // Clearing the flag makes the next refresh request the config again.
                    tabConfigLoaded = false;
                    showLoadError();
                    return;
                }

                applyTabConfig(result);
            }
        };
        // THREAD_POOL_EXECUTOR runs this alongside other AsyncTasks instead of queueing on the
        // serial default executor.
        iconTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a measured height is saved; a zero makes the next view measure again.
        if (containerHeight > 0) {
            outState.putInt("forum_container_height", containerHeight);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RequestResultEvent event) {
        // Ends the pull-to-refresh spinner whether the request succeeded or failed.
        refreshLayout.onRefreshComplete();
        if (event.success) {
            emptyView.setVisibility(View.GONE);

            playHintAnimation();
            showAdsIfNeeded();
        } else {
            showLoadError();
        }
    }

    private void showAdsIfNeeded() {
        if (!adsShown) {
            FragmentActivity activity = getActivity();
            // An equal stored value means the dialog was already shown today. Example: if it was
            // shown yesterday, yesterday's start millis is stored, which differs from today's, so
            // a request is made.
            if (PreferenceUtils.getLong(activity, adsLastShowTimeKey) != DateUtils.getTodayStartMillis()) {
                Baby info = BabyManager.getInstance().getCurrentBaby();
                if (info == null || !info.isAvailable()){
                    return;
                }
                // The same position number filters the AdEvent handler below. The request carries
                // the current baby's birthday (the baby record holds no gender).
                AdRequests.createRequest(511)
                        .setBabyBirthday(info.birthday)
                        .load();

                // Set right after the request even if no ad ever arrives, so this instance does
                // not request again.
                adsShown = true;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdEvent event){
        FragmentActivity activity = getActivity();
        // Needs the matching position, a non-empty result, a live activity and a visible fragment;
        // only the first item is shown. Storing today's start makes showAdsIfNeeded skip any
        // further request today.
        if (event.position == 511 && !CollectionUtils.isEmpty(event.items) && !AndroidUtils.isActivityDestroyed(activity) && !isHidden()) {
            YuerCommonAdsDialog adsDialog = YuerCommonAdsDialog.newInstance(event.items.get(0));
            adsDialog.show(getChildFragmentManager(), "YuerCommonAdsDialog");

            PreferenceUtils.putLong(activity, adsLastShowTimeKey, DateUtils.getTodayStartMillis());
        }
    }

    /**
     * 移除工具标题
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HomeItemChangedEvent event) {
        if (event.item == null || growthContainer == null) {
            return;
        }
        // Only the tool title card is removed; its holder stays in holderCache, and bindBabyGroups
        // adds it back on the next bind unless its id matches the stored dismissal.
        if (TextUtils.equals(event.item.type, "tool_title")) {
            BaseHolder holder = holderCache.get("tool_title");
            if (holder != null) {
                growthContainer.removeView(holder.itemView);
            }
        }
    }

    /**
     * 用新数据刷新对应的Holder
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HomeItemSelectedEvent event) {
        if (event.item == null || growthContainer == null) {
            return;
        }
        // Looks up by the plain type, so a grow_blank holder, cached under an indexed key, is
        // never rebound here.
        BaseHolder holder = holderCache.get(event.item.type);
        if (holder != null) {
            holder.bind(event.item);
        }
    }

    private void showLoadError() {
        // Retry reruns the full refresh, which includes the tab config while it is not loaded.
        emptyView.showError(v -> refresh());
    }

    private void showActivityBanner(final ActivityModel activityModel) {
        if (activityModel == null
                || TextUtils.isEmpty(activityModel.mUrl)
                || getView() == null) {
            return;
        }

        // The stored value has the form "millis_id"; the banner is skipped if that id was already
        // shown or any banner was shown today. Example: "<today's millis>_7" blocks banner 8
        // today, and "<yesterday's millis>_7" still blocks banner 7.
        boolean isShowBanner = true;
        String info = PreferenceUtils.getStringOrDefault(AndroidUtils.getAppContext(), "yuer_activity_info", "");
        if (!TextUtils.isEmpty(info)) {
            // 格式：展示时间_活动id
            String[] temp = info.split("_");
            if (activityModel.mActivityId == AndroidUtils.parseLong(temp[1])
                    || DateUtils.isSameDay(System.currentTimeMillis(), AndroidUtils.parseLong(temp[0]))) {
                isShowBanner = false;
            }
        }

        if (isShowBanner) {
            // A missing or non-positive close time becomes 3 seconds.
            if (activityModel.mCloseTime <= 0) {
                activityModel.mCloseTime = 3;
            }

            final ImageView bannerView = getView().findViewById(R.id.iv_activity_img);
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setImageBitmap(null);
            bannerView.setOnClickListener(this);
            ImageLoader.with(this).load(activityModel.mUrl)
                    .listener(new ImageLoadListener() {
                        @Override
                        public void onLoadStarted() {
                        }

                        @Override
                        public void onLoadFailed() {
                            bannerView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadSuccessed(Bitmap loadedImage, Object forumHomeModel) {
                            // Recorded only after the image loads, so a banner whose image failed
                            // is offered again with the next config.
                            String activityInfo = System.currentTimeMillis() + "_" + activityModel.mActivityId;
                            PreferenceUtils.putString(AndroidUtils.getAppContext(), "yuer_activity_info", activityInfo);

                            // Hides the banner after mCloseTime seconds, e.g. 3 gives 3000 ms.
                            bannerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bannerView.setVisibility(View.GONE);
                                }
                            }, activityModel.mCloseTime * 1000);
                        }
                    })
                    .asBitmap()
                    .into(bannerView);
        }
    }

    /**
     * Replaces the tab list, then calls setViewPager again so the tab layout rebuilds its tab
     * views for the new count.
     */
    private void applyTabConfig(final TabConfigResult result) {
        tabs.clear();
        tabs.addAll(result.mTabs);

        tabAdapter.notifyDataSetChanged();
        tabLayout.setViewPager(viewPager);
        // 设置tab图标
        for (int i = 0; i < tabAdapter.getCount(); i++) {
            // Child 0 of the tab layout is the strip with one view per tab, and each tab view is
            // expected to contain iv_tab_icon.
            ImageView iconView = (ImageView) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i)
                    .findViewById(R.id.iv_tab_icon);
            Drawable icon = tabs.get(i).drawable;
            if (icon != null) {
                iconView.setImageDrawable(icon);
            }
        }

        // Page 1 is the default selection; extras in the intent can then override it.
        viewPager.setCurrentItem(1);
        selectTabFromIntent();
    }

    /**
     * Builds each page's fragment from tabs, so tabs must be updated before notifyDataSetChanged.
     */
    private class TabPagerAdapter extends AnalysePagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The first matching flag picks the fragment type, and a tab with none of them becomes
            // ForumHomeChildFragment. Only position 0 is marked as the default tab.
            TabModel tabModel = tabs.get(position);

            String tabId = tabModel.mTabId;
            String tabName = tabModel.mTabTitle;
            boolean isDefaultTab = position == 0;
            if (tabModel.isChildHot()) {
                return ForumHomeChildHotFragment.newInstance(tabName, isDefaultTab);
            } else if (tabModel.isYuerAnswer()) {
                return ForumHomeChildAnswerFragment.newInstance(tabId, tabName, isDefaultTab);
            } else if (tabModel.isMyConcern()) {
                return ForumHomeChildMyConcernFragment.newInstance(tabId, tabName, isDefaultTab);
            } else if (tabModel.isVideoTab()){
                return ShortVideoListFragment.newInstance(0, tabName, isDefaultTab);
            }
            return ForumHomeChildFragment.newInstance(tabId, tabName, isDefaultTab);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Gives an empty title while no tabs are loaded.
            return tabs.isEmpty() ? "" : tabs.get(position).mTabTitle;
        }
    }

    /**
     * 通过对应的icon创建资源
     *
     * @param normal   对应普通icon
     * @param selected 对应选中icon
     */
    public Drawable createTabIcon(Bitmap normal, Bitmap selected) {
        // Order matters: a state list uses the first entry that matches, and the empty state set
        // matches every state, so the selected entry must be added first.
        StateListDrawable selectorDrawable = new StateListDrawable();
        BitmapDrawable bitmapDrawableNormal = new BitmapDrawable(getResources(), normal);
        BitmapDrawable bitmapDrawableSelected = new BitmapDrawable(getResources(), selected);
        selectorDrawable.addState(new int[]{android.R.attr.state_selected}, bitmapDrawableSelected);
        selectorDrawable.addState(new int[]{}, bitmapDrawableNormal);

        return selectorDrawable;
    }

    /**
     * Called from the icon task's thread, since getDrawableSync blocks. Makes up to three attempts
     * at 25dp square, as retry-- passes through 3, 2 and 1, and returns null if none yields a
     * BitmapDrawable.
     */
    public Bitmap loadIconBitmap(String icon) {
        Object drawable;
        int retry = 3;
        while (retry-- != 0) {
            drawable = ImageLoader.with(this).load(icon)
                    .resize(AndroidUtils.dp2px(25.0F), AndroidUtils.dp2px(25.0F))
                    .getDrawableSync();
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }

        return null;
    }

    /**
     * isEnabled is true when the outer view has reached its bottom: the list then gets nested
     * scrolling, and the outer view scrolls only while the list sits at its top and the outer view
     * is not at its bottom.
     */
    private void updateNestedScroll(boolean isEnabled) {
        RecyclerView recyclerView = getCurrentTabRecyclerView();
        if (recyclerView == null) {
            return;
        }

        recyclerView.setNestedScrollingEnabled(isEnabled);
        scrollView.setScrollEnabled(!recyclerView.canScrollVertically(-1) && !isEnabled);

        if (scrollListeners.get(recyclerView) == null) {
            // 设置监听，通过两个滚动容器的滚动状态判断主动权
            RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // True when the list is at its top; only then is the outer view allowed to
                    // scroll.
                    boolean canScrollUp = !recyclerView.canScrollVertically(-1);

                    // 内层无法上滚的时候
                    scrollView.setScrollEnabled(canScrollUp);

                    // 外层无法下滚的时候，再滚动内层；注意，虽然外层无法下滚，但是之前滚动到外层底部的时候，RecyclerView可能禁止了自身Nested
                    // 特性，这里需要重新打开
                    if (canScrollUp && !scrollView.canScrollVertically(1)) {
                        recyclerView.setNestedScrollingEnabled(true);
                    } else {
                        // 仅内层需要前往上滚时，支持NestedScroll特性，将滚动事件传递给外层
                        recyclerView.setNestedScrollingEnabled(!canScrollUp);
                    }
                }
            };
            recyclerView.addOnScrollListener(listener);
            // Remembered so a later call does not add a second listener to this list.
            scrollListeners.put(recyclerView, listener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register in onCreateView, so events stop reaching a fragment that has no
        // views.
        EventBus.getDefault().unregister(this);
        if (iconTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so applyTabConfig cannot run after
            // the view is gone.
            iconTask.cancel(true);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_yuer_toolbar_all_groups) {
            analyse("全部群组点击", null);
            HBRouter.open(getActivity(), "yuerbao://bb/forum/groups");
        } else if (id == R.id.tv_yuer_toolbar_search) {
            analyse("育儿_搜索框");
            Bundle args = new Bundle();
            args.putString("from_source", "sq");
            HBRouter.open(getActivity(), "yuerbao://bb/forum/search", args);
        } else if (id == R.id.iv_forum_post) {
            analyse("社区首页-发布按钮", new HashMap<>());
            ForumPostDialogFragment dialogFragment = ForumPostDialogFragment.newInstance();
            dialogFragment.show(getChildFragmentManager(), "ForumPostDialogFragment");
        } else if (id == R.id.iv_yuer_home_header_prev_baby) {
            // setCurrentItem fires the page listener, which updates the arrows and binds the new
            // baby's groups; the prev arrow is hidden on page 0 and next on the last page.
            babyViewPager.setCurrentItem(babyViewPager.getCurrentItem() - 1, false);

            HashMap<String, Object> map = new HashMap<>();
            map.put("bid",babyId);
            analyse("育儿_向前切换宝宝",map);
        } else if (id == R.id.iv_yuer_home_header_next_baby) {
            babyViewPager.setCurrentItem(babyViewPager.getCurrentItem() + 1, false);

            HashMap<String, Object> map = new HashMap<>();
            map.put("bid",babyId);
            analyse("育儿_向后切换宝宝",map);
        } else if (id == R.id.iv_activity_img) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 宝宝变化事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BabyChangeEvent event) {
        if (ViewHelper.isFragmentDead(this)) {
            return;
        }

        // Ignores an event of type 2 for the baby already shown and one of type 5 for any other
        // baby; any other event makes its baby current and reloads the list.
        if (event.type == 2 && event.babyId == babyId) {
            return;
        }

        if (event.type == 5 && event.babyId != babyId) {
            return;
        }

        babyId = event.babyId;
        loadBabyList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to ShortVideoPostHelper, passing this fragment and a null first
        // argument.
        ShortVideoPostHelper.onActivityResult(null, this, requestCode, resultCode, data);
    }

    /**
     * Returns null before the view exists or when the current page's fragment is not a
     * ForumHomeView.
     */
    private RecyclerView getCurrentTabRecyclerView() {
        View view = getView();
        if (view == null) {
            return null;
        }

        int item = viewPager.getCurrentItem();
        Fragment fragment = childFragmentManager.findFragmentByTag(AndroidUtils.getSwitcherTag(R.id.viewpager, item));
        return fragment instanceof ForumHomeView ? ((ForumHomeView) fragment).getRecyclerView() : null;
    }

    /**
     * 更新时间时间戳
     */
    private void updateLastRequestTime() {
        FragmentActivity activity = getActivity();

        // A missing value reads as 0, so the first check always passes.
        long lastRequestTime = PreferenceUtils.getLongOrDefault(activity, lastRequestTimeKey, 0L);

        long curSeconds = TimeUtils.getServerTimeMillis() / 1000;

        // Writes only when at least 600 s have passed and the fragment is on screen. Example:
        // stored 1000 and now 1500 gives 500, so nothing is written; at 1600 it writes 1600.
        if (curSeconds - lastRequestTime >= refreshIntervalSeconds
                && !isHidden() && isVisible()) {
            PreferenceUtils.putLong(activity, lastRequestTimeKey, TimeUtils.getServerTimeMillis() / 1000);
        }
    }

    /**
     * 播放提示动画
     */
    private void playHintAnimation() {
        // needRefresh is cleared before the running check, so a result that arrives while the hint
        // is animating is dropped rather than queued.
        if (!needRefresh) {
            return;
        }
        needRefresh = false;
        refreshHintView.setAlpha(0f);
        refreshHintView.setVisibility(View.VISIBLE);
        refreshHintView.setBackgroundResource(R.drawable.forum_home_point_out);

        // The tag holds the last animator set, so an animation still running is not restarted.
        AnimatorSet animatorSet = (AnimatorSet) refreshHintView.getTag();
        if (animatorSet != null && animatorSet.isRunning()) {
            return;
        }

        // 第一阶段，刷新完毕后的展开动画
        AnimatorSet set1 = new AnimatorSet();
        // Total run: 500 ms delay, 1000 ms sliding 20dp down while fading in, a 2000 ms pause,
        // then 1000 ms sliding back while fading out, about 4.5 s.
        int offset = ScreenUtils.dpToPx(20);
        set1.playTogether(
                ObjectAnimator.ofFloat(refreshHintView, "translationY", 0, offset),
                ObjectAnimator.ofFloat(refreshHintView, "alpha", 0, 1f));
        set1.setDuration(1000);
        set1.setInterpolator(new AccelerateDecelerateInterpolator());
        set1.setStartDelay(500);

        // 第二阶段，动画在原地停顿一段时间
        // 第三阶段，动画收回到顶部
        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(
                ObjectAnimator.ofFloat(refreshHintView, "translationY", offset, 0),
                ObjectAnimator.ofFloat(refreshHintView, "alpha", 1f, 0f));
        set2.setDuration(1000);
        set2.setStartDelay(2 * 1000);
        set2.setInterpolator(new AccelerateInterpolator());

        // 组装整体动画
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(set1, set2);
        set.start();

        refreshHintView.setTag(set);
    }
}
