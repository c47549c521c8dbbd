/*
 * Builds the forum home page: a paged vertical list of posts whose header holds a top tip banner,
 * up to two category shortcuts, a two-column group grid and an ad image. Pages are fetched with
 * ForumHomeRequest objects made by the view strategy, and only the result of the page-1 request,
 * matched by its tag, repaints the header. Every refresh stores the current time in seconds in
 * preferences, and refreshIfExpired compares against it, so coming back to the page reloads only
 * after 600 seconds. The fragment listens on EventBus for ad results and refresh events, and a
 * per-user preference flag lets the recommended-group popup appear just once.
 */
package com.obterel.yuerbao.forum.home;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.forum.R;
import com.obterel.yuerbao.forum.event.ForumHomeRefreshEvent;
import com.obterel.yuerbao.forum.home.adapter.ForumGroupAdapter;
import com.obterel.yuerbao.forum.home.fragment.ForumRecommendGroupFragment;
import com.obterel.yuerbao.forum.home.model.ForumGroupData;
import com.obterel.yuerbao.forum.home.model.ForumHomeReqResult;
import com.obterel.yuerbao.forum.home.model.ForumPostData;
import com.obterel.yuerbao.forum.home.model.RecommendGroup;
import com.obterel.yuerbao.forum.home.request.ForumHomeRequest;
import com.obterel.yuerbao.forum.utils.IntentHelper;
import com.obterel.yuerbao.forum.views.GridSpaceItemDecoration;
import com.valsaro.android.account.UserAccountManager;
import com.valsaro.android.adapter.BaseRecyclerAdapter;
import com.valsaro.android.ads.AdEvent;
import com.valsaro.android.ads.AdInfo;
import com.valsaro.android.ads.AdManager;
import com.valsaro.android.analyse.annotation.PageTag;
import com.valsaro.android.decoration.HorizonDividerItemDecoration;
import com.valsaro.android.frame.BaseRequest;
import com.valsaro.android.frame.FrameFragment;
import com.valsaro.android.frame.annotation.OnRequestSuccess;
import com.valsaro.android.frame.viewstrategy.PageRecycleView;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.valsaro.android.imageloader.ImageLoader;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.TimeUtils;
import com.valsaro.android.yuerbaobase.utils.HomeDataUtils;
import com.valsaro.android.yuerbaobase.widget.HotSpotImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 社区首页
 */
@PageTag(name = "社区首页", autoTrack = true)
public class ForumHomeFragment extends FrameFragment {

    //布局相关
    private View headerView;
    private LinearLayout frameContainer;
    private ImageButton editButton;
    private View completeInfoView;
    private HotSpotImageView headerAdView;
    private TextView groupDescView;
    private RecyclerView groupListView;
    private TextView headTextView;
    private TextView headSubtextView;
    private View headGroupContainer;
    private View firstGroupView;
    private TextView firstGroupTextView;
    private View secondGroupView;
    private TextView secondGroupTextView;
    private TextView moreGroupTextView;

    /**
     * A second set of group controls inside the outer layout rather than the list header;
     * onReqSuccess writes each category name, click handler and visibility to both sets so they
     * stay in step.
     */
    private View fakeHeadTabContainer;
    private View fakeFirstGroupView;
    private View fakeSecondGroupView;
    private TextView fakeGroupDescView;
    private TextView fakeFirstGroupTextView;
    private TextView fakeSecondGroupTextView;
    private TextView fakeMoreGroupTextView;

    /**
     * Assigned only when the view strategy calls createRecyclerListAdapter; e reads its data, so
     * it must exist before that point.
     */
    private ForumPostAdapter postAdapter; //postlist
    private GridSpaceItemDecoration itemDecoration;


    /**
     * Built from the user's uid in d, so each account keeps its own once-only popup flag;
     * createPageRequest and showRecommendGroups both read it.
     */
    private String recGroupsShownKey; // 记录推荐群组弹过框

    /**
     * Stores a value in seconds, not milliseconds, because refresh divides the clock by 1000
     * before saving it.
     */
    private final String lastRequestTimeKey = "forum_home_lastrequest_time"; //记录最近一次请求的时间
    private final int refreshIntervalSeconds = 600;// 刷新间隔 600s

    /**
     * One decoration instance with a spacing of 12 is created here and reused each time
     * showGroupGrid rebuilds the grid.
     */
    public ForumHomeFragment() {
        itemDecoration = new GridSpaceItemDecoration(12, false);

    }


    /**
     * Registration happens before the base view is built, so the ad and refresh subscribers can
     * receive events from then on; h removes the same registration.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        return super.a(inflater, container, savedInstanceState);
    }

    @Override
    public void h() {
        super.h();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // The key must be set before refresh() is called, because the first page request built by
        // createPageRequest reads this preference key.
        recGroupsShownKey = "has_show_rec_groups_" + UserAccountManager.getInstance().getUser().uid;
        refresh();
        // Ad slot 6 is the same type that handleAds reacts to; its result arrives later as an
        // AdEvent on the main thread.
        AdManager.get(6).load();//广告请求
    }

    @Override
    public void f() {
        // Checked before the base call so a stale page starts reloading as soon as it comes back.
        refreshIfExpired(); // 超过刷新间隔则刷新
        super.f();
    }

    /**
     * 记录请求时间并刷新
     */
    @Override
    protected void refresh() {
        // Saving the time before the base refresh means every reload, whether forced by an event
        // or triggered by expiry, restarts the 600 second window.
        PreferenceUtils.putLong(l(), lastRequestTimeKey,
                TimeUtils.currentTimeMillis() / 1000L);
        super.refresh();
    }

    /**
     * 初始化或者返回页的检测刷新
     */
    private void refreshIfExpired() {
        // If nothing has been saved yet, the result depends on the default value PreferenceUtils
        // returns for a missing key.
        long lastRequestTime = PreferenceUtils.getLong(l(), lastRequestTimeKey);
        long nowTime = TimeUtils.currentTimeMillis() / 1000L;
        // Example: last request at 1000 s, now 1500 s gives 500, which is below 600, so nothing
        // happens; at 1600 s the gap is 600 and refresh runs.
        if (nowTime - lastRequestTime >= refreshIntervalSeconds) {
            refresh();
        }
    }

    //广告回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAds(AdEvent event) {
        // Only type 6, the top-of-feed slot loaded in d, is handled; any other type falls through
        // and is ignored.
        switch (event.type) {
            case 6: // 社区首页顶部广告
                // A null or empty ad list leaves the ad's parent container as it was, so no space
                // opens up for a missing ad.
                if (event.data != null && !event.data.isEmpty()) {
                    ((ViewGroup)headerAdView.getParent()).setVisibility(View.VISIBLE);
                    AdInfo adInfo = event.data.get(0);
                    // Height keeps the ad's aspect ratio at full screen width, multiplying before
                    // dividing so the integer math keeps precision: a 1080 px screen and a 750x300
                    // ad give 1080*300/750 = 432 px. Only the first AdInfo is used.
                    headerAdView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenWidth() * adInfo.height / adInfo.width));
                    headerAdView.setData(adInfo);
                    // These extras travel with the ad click so the click can be traced to this
                    // page and slot.
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("router", "bb/forum/home");
                    params.put("e_name", "社区feed流顶部");
                    headerAdView.setAdClickExtra(params);
                    ImageLoader.with(this).load(adInfo.imageUrl).applyDefaults().into(headerAdView);
                }
                break;
        }
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
        // Hands the current post list to HomeDataUtils under the fixed id 2 whenever state is
        // saved.
        HomeDataUtils.notifyHomeData(2, postAdapter.getData()); // 帖子数据通知外部
    }


    /**
     * 接收Event 刷新帖子列表
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshForumHome(ForumHomeRefreshEvent event) {
        // Any ForumHomeRefreshEvent forces a reload that ignores the 600 second interval, and the
        // stored request time is reset as well.
        refresh();
    }


    @Override
    protected ViewStrategy createViewStrategy() {
        // The strategy ties paging, list adapter, layout and header creation to this fragment's
        // fields, which its callbacks fill as they run.
        return new PageRecycleView<ForumPostData, ForumHomeReqResult>() {

            @Override
            protected BaseRequest<ForumHomeReqResult> createPageRequest(int page) {
                int isColdBoot = 0;
                // The request sends 1 only for page 1 while the per-user popup flag still reads
                // false; once showRecommendGroups sets the flag, every later request, including
                // page 1, sends 0.
                if (!PreferenceUtils.getBoolean(ForumHomeFragment.this.k(), recGroupsShownKey) && page == 1) {
                    isColdBoot = 1;// 推荐传1,刷新传0
                }
                ForumHomeRequest request = new ForumHomeRequest(isColdBoot);
                // The tag ties this request to onReqSuccess through @OnRequestSuccess, so later
                // pages append posts but never repaint the header.
                if (page == 1) {
                    request.setTag("forumHome_list_first"); // 第一页的请求标记，成功后回调 onReqSuccess
                }
                request.setPage(page);
                return request;
            }

            @Override
            protected BaseRecyclerAdapter<ForumPostData> createRecyclerListAdapter() {
                // Starts empty; the base strategy is left to fill it from page results.
                postAdapter = new ForumPostAdapter(ForumHomeFragment.this.l(), new ArrayList<ForumPostData>());
                return postAdapter;
            }

            /**
             * 列表的布局
             * @return
             */
            @Override
            protected RecyclerView.LayoutManager createLayoutManager() {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ForumHomeFragment.this.l());
                linearLayoutManager.b(LinearLayoutManager.VERTICAL);
                // The divider is attached to the list each time this method runs.
                mRecycler.a(new HorizonDividerItemDecoration(ForumHomeFragment.this.k(), R.drawable.divider_horizontal));
                return linearLayoutManager;
            }


            /**
             * 容器，包含head
             * @param inflater
             * @param root
             * @return
             */
            @Override
            public View createLayout(LayoutInflater inflater, ViewGroup root) {
                // The outer layout holds the toolbar buttons, the mirrored group bar and
                // frameContainer; the base list view is placed inside frameContainer below.
                View contentView = LayoutInflater.from(ForumHomeFragment.this.l()).inflate(R.layout.forum_fragment_home, root, false);

                frameContainer = (LinearLayout)contentView.findViewById(R.id.ll_frame_container);
                editButton = (ImageButton)contentView.findViewById(R.id.btn_edit);
                // Posting opens only when IntentHelper.checkLogin passes, and the click is tracked
                // only in that case.
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击发布
                        if (IntentHelper.checkLogin(ForumHomeFragment.this.l())) {
                            IntentHelper.openEditPost(ForumHomeFragment.this.l());
                            trackEvent("发帖_按钮点击");
                        }
                    }
                });

                // Opens the full group list without any login check.
                contentView.findViewById(R.id.tv_all_groups).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 所有群组
                        IntentHelper.openAllGroup(ForumHomeFragment.this.l());
                        trackEvent("全部群组点击");
                    }
                });

                contentView.findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 搜索按钮
                        Bundle bundle = new Bundle();
                        // The search screen gets "sq" as its from_source value, and the click is
                        // tracked with this page's router.
                        bundle.putString("from_source", "sq");
                        IntentHelper.openSearch(ForumHomeFragment.this.l(), bundle);
                        Map<String, String> params = new HashMap<>();
                        params.put("router", "bb/forum/home");
                        trackEventWithParams("搜索入口_点击", params);
                    }
                });


                //FakeHeadBar
                fakeHeadTabContainer = contentView.findViewById(R.id.rl_fake_head_tab_container);
                fakeFirstGroupView = contentView.findViewById(R.id.ll_fake_firstGroup);
                fakeSecondGroupView = contentView.findViewById(R.id.ll_fake_secondGroup);
                fakeGroupDescView = (TextView)contentView.findViewById(R.id.tv_fake_group_desc);
                fakeFirstGroupTextView = (TextView)contentView.findViewById(R.id.tv_fake_firstGroup);
                fakeSecondGroupTextView = (TextView)contentView.findViewById(R.id.tv_fake_secondGroup);
                fakeMoreGroupTextView = (TextView)contentView.findViewById(R.id.tv_fake_moreGroup);

                // The base layout is built after this fragment's views are bound, then added into
                // frameContainer so that it fills it. The outer view, not the list, is returned as
                // the page root.
                View listContent = super.createLayout(inflater, root);
                frameContainer.addView(listContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return contentView;
            }


            /**
             * 列表头部
             * @param inflater
             * @param root
             * @return
             */
            @Override
            public View createHeader(LayoutInflater inflater, ViewGroup root) {
                // Only binds header views here; their text, visibility and click handlers are set
                // later by onReqSuccess and handleAds.
                headerView = inflater.inflate(R.layout.layout_head_forumhome, root, false);
                completeInfoView = headerView.findViewById(R.id.ll_complete_info);
                groupDescView = (TextView)headerView.findViewById(R.id.tv_group_desc);
                groupListView = (RecyclerView)headerView.findViewById(R.id.ryc_head_group_list);
                headTextView = (TextView)headerView.findViewById(R.id.tv_head_text);
                headSubtextView = (TextView)headerView.findViewById(R.id.tv_head_subtext);
                headGroupContainer = headerView.findViewById(R.id.ll_head_group_container);
                firstGroupView = headerView.findViewById(R.id.llFirstGroup);
                secondGroupView = headerView.findViewById(R.id.llSecondGroup);
                headerAdView = (HotSpotImageView)headerView.findViewById(R.id.forum_header_ad);
                firstGroupTextView = (TextView)headerView.findViewById(R.id.tvFirstGroup);
                secondGroupTextView = (TextView)headerView.findViewById(R.id.tvSecondGroup);
                moreGroupTextView = (TextView)headerView.findViewById(R.id.tvMoreGroup);
                return headerView;
            }
        };
    }

    /**
     * 参数为 false 时检查是否需要刷新
     *
     * @param refresh
     */
    @Override
    public void b(boolean refresh) {
        super.b(refresh);
        // A false argument is the only case checked against the refresh interval; a true argument
        // is left to the base class alone.
        if (!refresh) {
            refreshIfExpired();
        }
    }


    /**
     * 帖子列表第一页请求成功后调用
     *
     * @param data
     */
    @OnRequestSuccess(tag = "forumHome_list_first")
    public void onReqSuccess(ForumHomeReqResult data) {
        // A null result leaves the header exactly as the last successful page 1 left it.
        if (data == null) {
            return ;
        }
        // 首次弹出推荐群组
        showRecommendGroups(data.mPopRecommendGroups);
        // 顶部提示
        if (data.mTopTips != null) {
            completeInfoView.setVisibility(View.VISIBLE);
            // Empty title or subtitle keeps whatever text the view already shows instead of
            // blanking it.
            if (!TextUtils.isEmpty(data.mTopTips.title)) {
                headTextView.setText(data.mTopTips.title);
            }
            if (!TextUtils.isEmpty(data.mTopTips.subTitle)) {
                headSubtextView.setText(data.mTopTips.subTitle);
            }
            // The listener does nothing, but it still consumes clicks on the tip banner.
            completeInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击暂无操作
                }
            });
        } else {
            completeInfoView.setVisibility(View.GONE);
        }

        // The whole group block, categories and grid included, depends on this list; when it is
        // empty, the container is hidden and the category fields are not touched.
        if (!data.getHeadGroupListGai().isEmpty()) {
            headGroupContainer.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(data.mGroupDesc)) {
                groupDescView.setText(data.mGroupDesc);
                fakeGroupDescView.setText(data.mGroupDesc);
            }
            // Only the first two categories are used; a list of three shows items 0 and 1 and
            // ignores the rest. Each category's name, click target and visibility is written to
            // both the header and the mirrored bar.
            if (data.mCategoryList != null && !data.mCategoryList.isEmpty()) {
                final ForumHomeReqResult.CategoryItem firstCategory = data.mCategoryList.get(0);
                if (!TextUtils.isEmpty(firstCategory.name)) {
                    firstGroupTextView.setText(firstCategory.name);
                    firstGroupTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentHelper.openCategoryPosts(l(), firstCategory.categoryId);
                        }
                    });
                    firstGroupView.setVisibility(View.VISIBLE);
                    fakeFirstGroupTextView.setText(firstCategory.name);
                    fakeFirstGroupTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentHelper.openCategoryPosts(l(), firstCategory.categoryId);
                        }
                    });
                    fakeFirstGroupView.setVisibility(View.VISIBLE);
                } else {
                    firstGroupView.setVisibility(View.GONE);
                    fakeFirstGroupView.setVisibility(View.GONE);
                }

                // With exactly one category, the second slot is hidden in both places.
                if (data.mCategoryList.size() > 1) {
                    final ForumHomeReqResult.CategoryItem secondCategory = data.mCategoryList.get(1);
                    if (!TextUtils.isEmpty(secondCategory.name)) {
                        secondGroupTextView.setText(secondCategory.name);
                        secondGroupTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                IntentHelper.openCategoryPosts(l(), secondCategory.categoryId);

                            }
                        });
                        secondGroupView.setVisibility(View.VISIBLE);

                        fakeSecondGroupTextView.setText(secondCategory.name);
                        fakeSecondGroupTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                IntentHelper.openCategoryPosts(l(), secondCategory.categoryId);

                            }
                        });
                        fakeSecondGroupView.setVisibility(View.VISIBLE);
                    }
                } else {
                    secondGroupView.setVisibility(View.GONE);
                    fakeSecondGroupView.setVisibility(View.GONE);
                }
            }

            // Both the header and mirrored "more" buttons open the full group list and record the
            // same event.
            moreGroupTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentHelper.openAllGroup(l());
                    trackEvent("更多群组推荐点击");
                }
            });

            fakeMoreGroupTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentHelper.openAllGroup(l());
                    trackEvent("更多群组推荐点击");
                }
            });

            // Runs on every successful page 1, so the grid is rebuilt with a new adapter each
            // refresh.
            showGroupGrid(data.getHeadGroupListGai());
        } else {
            headGroupContainer.setVisibility(View.GONE);
        }
    }


    /**
     * 弹出推荐群组，只弹一次
     */
    private void showRecommendGroups(List<RecommendGroup> data) {
        // Shown only when the server sends at least one group and this user's flag is not yet set.
        if (data != null && !data.isEmpty() && !PreferenceUtils.getBoolean(k(), recGroupsShownKey)) {
            // The flag is written before the popup is added, so later page-1 results, and the
            // requests that read it, no longer treat this user as new.
            PreferenceUtils.putBoolean(k(), recGroupsShownKey, true);
            ForumRecommendGroupFragment fragment = ForumRecommendGroupFragment.newInstance(data);
            // The popup fragment is added under a fixed tag without a container view.
            FragmentTransaction transaction = l_().a();
            transaction.add(fragment, "ForumRecommendGroupFragment");
            transaction.b();
        }
    }

    /**
     * 展示群组
     *
     * @param denseHeadGroupList
     */
    private void showGroupGrid(List<ForumGroupData> denseHeadGroupList) {
        // recyclerView显示
        LinearLayoutManager mLayoutManager = new GridLayoutManager(l(), 2);
        // The grid uses two columns and the shared itemDecoration created in the constructor.
        groupListView.setLayoutManager(mLayoutManager);
        groupListView.b(itemDecoration);
        groupListView.a(itemDecoration);
        // The adapter is given this fragment together with the group list from the current result.
        ForumGroupAdapter groupListAdapter = new ForumGroupAdapter(this, denseHeadGroupList);
        groupListView.setAdapter(groupListAdapter);
    }

}
