/*
 * Shows an expert Q&A screen: a header with rotating question tips, recommended experts and hot
 * tags, above a tab strip and a ViewPager of ProfessorFragment lists, all inside a pull-to-refresh
 * nested scroll view. loadData fetches ProfessorQuestionTopRequest; its result fills the header
 * through bindTopResult and showTips and, on the first load only, the tabs through bindTabs.
 * Pull-to-refresh reloads the header and the current tab's list, while a BooleanHolder event from
 * EventBus ends the refresh and clears or shows the error state. syncScrollState hands vertical
 * scrolling between the outer scroll view and the current tab's RecyclerView and drives the
 * back-to-top button.
 */
package com.obterel.yuerbao.tool.professor.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.professor.ProfessorListView;
import com.obterel.yuerbao.tool.professor.adapter.RecommendProfessorAdapter;
import com.obterel.yuerbao.tool.professor.fragment.ProfessorFragment;
import com.obterel.yuerbao.tool.professor.model.AskText;
import com.obterel.yuerbao.tool.professor.model.BooleanHolder;
import com.obterel.yuerbao.tool.professor.model.ProfessorQuestionTopResult;
import com.obterel.yuerbao.tool.professor.model.ProfessorTab;
import com.obterel.yuerbao.tool.professor.request.ProfessorQuestionTopRequest;
import com.obterel.yuerbao.tool.professor.widget.PagerSlidingPictureTabStrip;
import com.obterel.yuerbao.tool.search.SearchActivity;
import com.obterel.yuerbao.tool.search.widget.SearchKeywordLabelLayout;
import com.obterel.yuerbao.utils.ViewHelper;
import com.obterel.yuerbao.widget.FlowLayout;
import com.obterel.yuerbao.widget.MutilTabPullToRefreshNestedScrollView;
import com.obterel.yuerbao.widget.SwitchableNestedScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.android.analyse.AnalysePagerAdapter;
import com.valsaro.android.analyse.ViewPagerAnalyzer;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.widget.DividerItemDecoration;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Router(bundleName = "Tool", value = {"bb/forum/professor_question"})
@AnalysePage(pageName = "专家问答")
public class ProfessorQuestionActivity extends BaseActivity implements View.OnClickListener {

    private MutilTabPullToRefreshNestedScrollView refreshView;
    private EmptyView emptyView;
    private View tipContainer;
    private ImageView tipIcon;
    private TextView tipContent;
    private View recomProfessorTitleContainer;
    private TextView helperCountView;
    private RecyclerView recomProfessorRecycler;
    private TextView hotTagTitle;
    private SearchKeywordLabelLayout hotAskTagLayout;
    private View unreadHintView;
    private View backTopView;
    private TextView searchView;
    private ImageView btnIcon;
    private TextView btnText;

    // Link opened by the bottom ask button; replaced on every successful load.
    private String askTarget;

    private SwitchableNestedScrollView scrollView;
    private PagerSlidingPictureTabStrip tabLayout;
    private ViewPagerAnalyzer viewPager;

    private ProfessorQuestionTopRequest questionRequest;
    private ProfessorPagerAdapter pagerAdapter;
    private RecommendProfessorAdapter recomProfessorAdapter;
    // One scroll listener per tab RecyclerView, so syncScrollState attaches a listener to each
    // list only once.
    private HashMap<RecyclerView, RecyclerView.OnScrollListener> scrollListeners;

    // Backs ProfessorPagerAdapter; only bindTabs changes it, so the tabs stay the same across pull
    // refreshes.
    private ArrayList<ProfessorTab> professorList = new ArrayList<>();

    private Runnable showNextTipRunnable;
    private Runnable hideTipRunnable;

    // Counts up without wrapping; readers take it modulo the tip count.
    private int tipIndex;

    private ObjectAnimator hideBackTopAnimator;
    private ObjectAnimator showBackTopAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ToolResources.LayoutRes.forum_activity_professor_question);

        initViews();
        initSearchToolbar();
        EventBus.getDefault().register(this);

        // The loading state stays until the request succeeds, fails or an event reports the
        // outcome.
        emptyView.showLoading();

        loadData(false);

        scrollListeners = new HashMap<>(4);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        // Removes pending tip callbacks so they are not run for a destroyed screen.
        stopTipRotation();
    }

    private void initViews() {
        refreshView = (MutilTabPullToRefreshNestedScrollView) findViewById(ToolResources.IdRes.ptr_refresh_view);
        emptyView = (EmptyView) findViewById(ToolResources.IdRes.empty_view);
        // The tip bubble's top margin is set to the action bar height plus 15dp, so the bubble
        // sits just below the toolbar.
        tipContainer = findViewById(ToolResources.IdRes.rl_tip_container);
        ((ViewGroup.MarginLayoutParams) tipContainer.getLayoutParams()).topMargin = ViewHelper.getActionBarHeight(this) + AndroidUtils.dp2px(15f);
        tipIcon = (ImageView) findViewById(ToolResources.IdRes.iv_tip_icon);
        tipContent = (TextView) findViewById(ToolResources.IdRes.tv_tip_content);
        findViewById(ToolResources.IdRes.rl_my_professor_question).setOnClickListener(this);
        findViewById(ToolResources.IdRes.ll_ask_profressor).setOnClickListener(this);
        recomProfessorTitleContainer = findViewById(ToolResources.IdRes.ll_recom_professor_title_container);
        helperCountView = (TextView) findViewById(ToolResources.IdRes.tv_helper_count);
        recomProfessorRecycler = (RecyclerView) findViewById(ToolResources.IdRes.rcy_recom_professor);
        recomProfessorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recomProfessorRecycler.addItemDecoration(new DividerItemDecoration(this, -1,
                AndroidUtils.dp2px(10f)));
        recomProfessorAdapter = new RecommendProfessorAdapter(this);
        recomProfessorRecycler.setAdapter(recomProfessorAdapter);
        recomProfessorAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                analyse("育儿_问医生_感兴趣名医点击");
                // Opens the tapped expert's target URL through the app router.
                UrlRouter.openUrl(recomProfessorAdapter.getItemAt(position).targetUrl, ProfessorQuestionActivity.this);
            }
        });
        tabLayout = (PagerSlidingPictureTabStrip) findViewById(ToolResources.IdRes.tablayout);
        viewPager = (ViewPagerAnalyzer) findViewById(ToolResources.IdRes.viewpager);
        pagerAdapter = new ProfessorPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabTextColorSelected(getResources().getColor(ToolResources.color.color_ff4965));
        tabLayout.setTextColor(getResources().getColor(ToolResources.color.color_3d3d3d));
        tabLayout.setIndicatorSmoothOpen(true);
        tabLayout.setColorGradualOpen(true);
        // Sizes the strip so four tabs fit across the screen width.
        tabLayout.setTabNumInScreen(4);
        unreadHintView = findViewById(ToolResources.IdRes.iv_unread_hint);
        hotTagTitle = (TextView) findViewById(ToolResources.IdRes.tv_hot_tag_title);
        hotAskTagLayout = (SearchKeywordLabelLayout) findViewById(ToolResources.IdRes.hot_ask_tag);
        // Must run after tabLayout is found, because the pager height is computed from the tab
        // strip's layout height.
        adjustViewPagerHeight();
        backTopView = findViewById(ToolResources.IdRes.back_top);
        backTopView.setOnClickListener(this);
        btnIcon = (ImageView) findViewById(ToolResources.IdRes.iv_btn_icon);
        btnText = (TextView) findViewById(ToolResources.IdRes.tv_btn_text);

        // The outer scroll view that holds the header and pager; its scroll state is what
        // syncScrollState checks.
        scrollView = (SwitchableNestedScrollView) refreshView.getRefreshableView();
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwitchableNestedScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwitchableNestedScrollView> pullToRefreshBase) {
                // Reloads the header data and the list in the visible tab; loadData(true) leaves
                // the tab set as it is.
                loadData(true);
                refreshCurrentFragment();
            }
        });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The argument is true when the outer view cannot scroll further down, meaning the
                // pager has reached the top of the screen.
                syncScrollState(!ViewCompat.canScrollVertically(scrollView, 1));
            }
        });

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A new page means a different RecyclerView, so its nested scrolling is reset and
                // its scroll listener is attached if this is its first time shown.
                syncScrollState(!ViewCompat.canScrollVertically(scrollView, 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initSearchToolbar() {
        // Inflated with no parent; the toolbar layout params below supply its size.
        searchView = (TextView) LayoutInflater.from(this).inflate(ToolResources.LayoutRes.forum_search_view, null);
        // The width is MATCH_PARENT, so the search box stretches across the
        // toolbar.
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.rightMargin = ScreenUtils.dpToPx(12);
        mToolBar.addView(searchView, lp);
        // Opaque white toolbar background.
        mToolBar.setBackgroundColor(0xFFFFFFFF);

        searchView.setOnClickListener(this);
    }

    // canScroll is true once the outer view is scrolled to its bottom. The inner list takes nested
    // scrolls only then, and the outer view scrolls only while the list is at its top and the
    // outer view is not yet at its bottom. Does nothing when the current tab's fragment does not
    // exist yet.
    private void syncScrollState(final boolean canScroll) {
        final RecyclerView recyclerView = getCurrentRecyclerView();
        if (recyclerView != null) {
            updateBackTopVisibility(((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
            recyclerView.setNestedScrollingEnabled(canScroll);
            scrollView.setScrollEnabled(!recyclerView.canScrollVertically(-1) && !canScroll);
            if (scrollListeners.get(recyclerView) == null) {
                RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // enable is true when the list is scrolled back to its first row; the
                        // outer view may then take over scrolling.
                        boolean enable = !recyclerView.canScrollVertically(-1);
                        scrollView.setScrollEnabled(enable);
                        // At the list top with the outer view at its bottom, the list keeps nested
                        // scrolling so a downward drag still scrolls it. At the list top with the
                        // outer view not at its bottom, nested scrolling is off. Anywhere else in
                        // the list, nested scrolling is on.
                        if (enable && !ViewCompat.canScrollVertically(scrollView, 1)) {
                            recyclerView.setNestedScrollingEnabled(true);
                        } else {
                            recyclerView.setNestedScrollingEnabled(!enable);
                        }
                        updateBackTopVisibility(((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
                    }
                };
                recyclerView.addOnScrollListener(listener);
                scrollListeners.put(recyclerView, listener);
            }
        }
    }

    // Pager height = screen height minus tab strip, action bar and status bar heights. For example
    // a 1920px screen with a 120px strip, a 168px bar and a 72px status bar gives a 1560px pager,
    // so that fully scrolled it fills the rest of the screen.
    private void adjustViewPagerHeight() {
        int height = tabLayout.getLayoutParams().height + ViewHelper.getActionBarHeight(this) + ScreenUtils.getStatusBarHeight(this);
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight() - height));
    }

    // The only place the pull-to-refresh indicator is completed; a true value hides the
    // empty/loading view, a false one shows the retry error view.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BooleanHolder holder) {
        refreshView.onRefreshComplete();
        if (holder.value) {
            emptyView.setVisibility(View.GONE);
        } else {
            showError();
        }
    }

    private void loadData(final boolean pullRefresh) {
        // While a request is still running, further calls from pull refresh or retry are dropped
        // rather than queued.
        if (ViewHelper.isRequestActive(questionRequest)) {
            return;
        }
        questionRequest = new ProfessorQuestionTopRequest();
        questionRequest.setCallback(new ResultCallback<ProfessorQuestionTopResult>() {
            @Override
            public void onSuccess(ProfessorQuestionTopResult result) {
                if (result.isSuccess()) {
                    // Success with no tabs shows the empty state; the header is then not bound.
                    if (CollectionUtils.isEmpty(result.mTabList)) {
                        emptyView.showEmptyWithStrings(-1, "暂无数据", null, null, null);
                    } else {
                        // 部分数据应该下拉刷新也更新
                        bindTopResult(result);
                        showTips(result.mAskProfessorList);
                        // Tabs are rebuilt only on first load or retry, so a pull refresh keeps
                        // the existing tab fragments and their scroll positions.
                        if (!pullRefresh)
                            bindTabs(result.mTabList);
                        btnText.setText(result.mBottomBtnText);
                    }
                } else {
                    // A response flagged as failed is handled like a network error, with a retry
                    // that reloads including tabs.
                    showError();
                }
            }

            @Override
            public void onError(Exception e) {
                showError();
            }

            @Override
            public void onFinish() {

            }
        });
        addRequestToQueue(questionRequest);
    }

    // Shows the first tip for 3 seconds, hides the bubble for 5, then shows the next tip for 3,
    // and so on. The two runnables post each other on tipContainer, and both stop posting once the
    // activity is destroyed.
    private void showTips(final ArrayList<AskText> tips) {
        // Cancels any cycle from an earlier load so two rotations never run at once.
        stopTipRotation();
        if (CollectionUtils.isEmpty(tips)) {
            tipContainer.setVisibility(View.GONE);
        } else {
            tipIndex = 0;
            tipContainer.setVisibility(View.VISIBLE);
            tipContent.setText(tips.get(tipIndex).text);
            ImageLoader.with(this).load(tips.get(tipIndex).avatar)
                    .asCircle().into(tipIcon);
            showNextTipRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!AndroidUtils.isActivityDestroyed(ProfessorQuestionActivity.this)) {
                        // Pre-increment means the first run shows index 1. With 3 tips the order
                        // is 0, 1, 2, 0, ...
                        int idx = (++tipIndex) % tips.size();
                        tipContainer.setVisibility(View.VISIBLE);
                        tipContent.setText(tips.get(idx).text);
                        ImageLoader.with(ProfessorQuestionActivity.this).load(tips.get(idx).avatar)
                                .asCircle().into(tipIcon);
                        tipContainer.postDelayed(hideTipRunnable, 3000);
                    }
                }
            };
            hideTipRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!AndroidUtils.isActivityDestroyed(ProfessorQuestionActivity.this)) {
                        tipContainer.setVisibility(View.GONE);
                        tipContainer.postDelayed(showNextTipRunnable, 5000);
                    }
                }
            };
            tipContainer.postDelayed(hideTipRunnable, 3000);
        }
    }

    private void stopTipRotation() {
        if (showNextTipRunnable != null)
            tipContainer.removeCallbacks(showNextTipRunnable);
        if (hideTipRunnable != null)
            tipContainer.removeCallbacks(hideTipRunnable);
    }

    // Each field in the result is applied independently, and sections with no data are hidden.
    private void bindTopResult(final ProfessorQuestionTopResult result) {
        // An empty keyword keeps whatever text the search box already shows.
        if (!TextUtils.isEmpty(result.mKeyWord)) {
            searchView.setText(result.mKeyWord);
        }
        askTarget = result.mAskTarget;
        unreadHintView.setVisibility(result.mHasUnReadMsg ? View.VISIBLE : View.GONE);

        if (CollectionUtils.isEmpty(result.mHotTags)) {
            hotTagTitle.setVisibility(View.GONE);
            hotAskTagLayout.setVisibility(View.GONE);
        } else {
            hotTagTitle.setVisibility(View.VISIBLE);
            hotAskTagLayout.setVisibility(View.VISIBLE);
            hotAskTagLayout.setItems(result.mHotTags);
            hotAskTagLayout.setMargins(0f, 12f, 12f, 0f);
            hotAskTagLayout.populateViews();
            // The listener is set again on every bind; a tap opens the hot-tag screen with the tag
            // name as the tag_name extra.
            hotAskTagLayout.setOnItemClickListener(new FlowLayout.OnItemClickListener<String>() {
                @Override
                public void onItemClick(View view, String tag, int position) {
                    Intent i = new Intent(ProfessorQuestionActivity.this, ProfessorHotTagActivity.class);
                    i.putExtra("tag_name", tag);
                    startActivity(i);
                }
            });
        }

        if (CollectionUtils.isEmpty(result.mRecomProfessors)) {
            recomProfessorTitleContainer.setVisibility(View.GONE);
            recomProfessorRecycler.setVisibility(View.GONE);
        } else {
            // When the patient count is empty, the title container keeps its current visibility
            // and text.
            if (!TextUtils.isEmpty(result.mPatientNum)) {
                recomProfessorTitleContainer.setVisibility(View.VISIBLE);
                SpannableStringBuilder sb = new SpannableStringBuilder();
                sb.append("已帮助");
                sb.append(result.mPatientNum);
                // The span starts at 3, the length of "已帮助", and covers only the number. For
                // "1200" it is 3..7. Because it is inclusive-exclusive and set before "位患者" is
                // appended, the trailing text stays uncoloured.
                sb.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4965")), 3, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                sb.append("位患者");
                helperCountView.setText(sb);
            }

            recomProfessorRecycler.setVisibility(View.VISIBLE);
            // Replaces, rather than appends to, the expert list on each load.
            recomProfessorAdapter.clearItems();
            recomProfessorAdapter.addItems(result.mRecomProfessors);
        }
    }

    private void bindTabs(ArrayList<ProfessorTab> tabList) {
        professorList.clear();
        professorList.addAll(tabList);
        // The adapter must see the new count before setViewPager so the strip builds one tab per
        // entry.
        pagerAdapter.notifyDataSetChanged();
        tabLayout.setViewPager(viewPager);
    }

    private void showError() {
        emptyView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry is a full load, which also binds tabs.
                loadData(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ToolResources.IdRes.rl_my_professor_question) {
            analyse("育儿_问医生_我的问答点击");
            // Hides the unread dot right away, on the assumption the user will read the messages;
            // the next load sets it again from the server flag.
            unreadHintView.setVisibility(View.GONE);
            startActivity(new Intent(this, MyProfessorQuestionActivity.class));
        } else if (id == ToolResources.IdRes.tv_search_view) {
            Intent i = new Intent(this, SearchActivity.class);
            // from_source tells SearchActivity the search came from this Q&A screen.
            i.putExtra("from_source", "faq");
            startActivity(i);
        } else if (id == ToolResources.IdRes.ll_ask_profressor) {
            analyse("育儿_问医生_底部问医生点击");
            UrlRouter.openUrl(askTarget, this);
        } else if (id == ToolResources.IdRes.back_top) {
            // Both the inner list and the outer view are reset so the whole page returns to its
            // top.
            RecyclerView rv = getCurrentRecyclerView();
            if (rv != null) {
                rv.scrollToPosition(0);
            }
            scrollView.scrollTo(0, 0);
            hideBackTop();
        }
    }

    /**
     * 判断是否展示回到顶部按钮
     *
     * @param position 当前界面已经滚动的一个itemPos的位置
     */
    private void updateBackTopVisibility(int position) {
        // The threshold is 5: a first visible position of 5 shows the button and 4 hides it. The
        // visibility checks stop repeated scroll callbacks from restarting the animation.
        if (position >= 5) {
            if (backTopView.getVisibility() != View.VISIBLE) {
                showBackTop();
            }
        } else {
            if (position < 5 && backTopView.getVisibility() == View.VISIBLE) {
                hideBackTop();
            }
        }
    }

    // Fades out over 500ms and sets GONE only when the fade ends. The animator is built once and
    // is not restarted while it is running.
    private void hideBackTop() {
        if (hideBackTopAnimator == null) {
            hideBackTopAnimator = ObjectAnimator.ofFloat(backTopView, "alpha", 1f, 0f);
            hideBackTopAnimator.setDuration(500);
            hideBackTopAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    backTopView.setVisibility(View.GONE);
                }
            });
        }

        if (!hideBackTopAnimator.isRunning()) {
            hideBackTopAnimator.start();
        }
    }

    private void showBackTop() {
        // Starts from visible but fully transparent so the 500ms fade-in begins at zero alpha.
        backTopView.setVisibility(View.VISIBLE);
        backTopView.setAlpha(0);
        if (showBackTopAnimator == null) {
            showBackTopAnimator = ObjectAnimator.ofFloat(backTopView, "alpha", 0f, 1f);
            showBackTopAnimator.setDuration(500);
        }

        showBackTopAnimator.start();
    }

    // Looks up the visible tab's fragment by the tag built from the pager id and current index.
    // Returns null if that fragment is not created yet or does not implement ProfessorListView.
    private RecyclerView getCurrentRecyclerView() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(AndroidUtils.getSwitcherTag(
                ToolResources.IdRes.viewpager, viewPager.getCurrentItem()));
        if (fragment != null && fragment instanceof ProfessorListView) {
            return ((ProfessorListView) fragment).getRecyclerView();
        }
        return null;
    }

    private void refreshCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(AndroidUtils.getSwitcherTag(
                ToolResources.IdRes.viewpager, viewPager.getCurrentItem()));
        // Only a ProfessorFragment in the current tab is refreshed; other tabs keep their loaded
        // lists.
        if (fragment != null && fragment instanceof ProfessorFragment) {
            ((ProfessorFragment) fragment).refreshList();
        }
    }

    // Pages come from professorList, so the count is 0 until bindTabs runs.
    private class ProfessorPagerAdapter extends AnalysePagerAdapter {

        public ProfessorPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a fresh fragment for that tab's tabId.
            return ProfessorFragment.newInstance(professorList.get(position).tabId);
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // Guards the empty list, returning an empty title instead of indexing into it.
            return professorList.isEmpty() ? "" : professorList.get(position).tabName;
        }

        @Override
        public int getCount() {
            return professorList.size();
        }
    }
}
