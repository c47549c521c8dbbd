/*
 * Shows a promotion's detail page. On create it reads the post and activity ids from the intent,
 * builds the views and queues a head-data request. The success callback stores the promotion,
 * passes its content to the embedded WebViewFragment and only then builds the two-tab pager of
 * ForumPromotionsFragment lists. For TYPE_NEW promotions, joining first requires a share; the ids
 * of posts already shared are kept in ForumPreferences as JSON so the requirement lapses after a
 * successful share. Scroll position is turned into ActivityStateEvent posts saying whether the tab
 * bar is pinned, and share results arrive through EventBus as ShareCancelEvent.
 */
package com.valsaro.minebex.forum.promotion.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.minebex.common.analyse.AnalyseAgent;
import com.obterel.yuerbao.event.ActivityStateEvent;
import com.obterel.yuerbao.hybrid.WebViewFragment;
import com.obterel.yuerbao.share.ShareHelper;
import com.obterel.yuerbao.utils.ShareActionApi;
import com.google.gson.reflect.TypeToken;
import com.valsaro.android.analyse.AnalysePagerAdapter;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.share.ShareParams;
import com.valsaro.android.share.event.ShareCancelEvent;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.GsonUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.promotion.fragment.ForumPromotionsFragment;
import com.valsaro.minebex.forum.promotion.model.ForumPromotionHeadData;
import com.valsaro.minebex.forum.promotion.request.ActivityHeadRequest;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.forum.utils.ForumPreferences;
import com.valsaro.minebex.forum.utils.ForumViewHelper;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 活动详情页
 */
@Router(value = {"bb/forum/picture_text_activity"}, bundleName = "Forum")
@AnalysePage(value = "活动详情页")
public class ForumPromotionDetailActivity extends SwipeBackActivity implements WebViewFragment.FirstPageListener,
        ForumPromotionsFragment.PromotionActionListener {

    private NestedScrollView scrollView;
    private EmptyView emptyView;
    private ImageView shareButton;
    private TextView joinButton;
    private TextView titleView;

    //活动
    ForumPromotionHeadData.ActivityDetail promotion;

    private String postId;
    private String activityTitle;
    private String activityId; //活动ID
    // Starts true; cleared in bindHeadData when the stored shared ids contain postId, and again
    // after any successful share.
    private boolean needShare = true; //是否需要引导分享
    // Null until read from preferences for a TYPE_NEW promotion, or created on the first
    // successful share.
    private List<String> sharedIds; //已分享过的ID
    // Set in onShareDialogClick and read later by the share-success analytics event.
    private String shareChannel;
    // Set only by the top share button and reset inside showShare, so a share started from
    // joinActivity gets the dialog with the header view.
    private boolean shareFromButton; //true: 直接点分享按钮分享
    // Starts true, so the first scroll that finds the tab bar unpinned posts an event, while a
    // first scroll that finds it pinned posts nothing.
    private boolean tabPinned = true;

    //标签页
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private PromotionPagerAdapter pagerAdapter;

    //请求
    private ActivityHeadRequest promotionRequest;

    //webView
    private WebViewFragment webViewFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_promotion_detail);
        // May be missing or non-positive; bindHeadData then falls back to the promotion's own
        // postId.
        postId = getIntent().getStringExtra("post_id");
        activityId = getIntent().getStringExtra("activity_id");
        initViews();
        loadData();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        if (mActionBar != null) {
            mActionBar.setDisplayShowTitleEnabled(false);
        }
        scrollView = (NestedScrollView) findViewById(R.id.sv_hot_person);
        emptyView = (EmptyView) findViewById(R.id.ev_empty);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        joinButton = (TextView) findViewById(R.id.tv_edit);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFromButton = true;
                showShare();
                analyse("活动详情页-顶部-普通分享点击");
            }
        });
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinActivity();
                analyse("活动详情页-活动区-参与活动");
            }
        });
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("活动详情");
        // Removes the toolbar's default inset between the navigation icon and the custom title
        // view.
        mToolBar.setContentInsetStartWithNavigation(0);
        initTabLayout();
    }

    private void initTabLayout() {
        // Taken from the layout rather than created here; it must exist before bindHeadData calls
        // loadUrlOrContent.
        webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webview_fragment);
        tabLayout = (SmartTabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Posted so the toolbar and tab heights are measured after layout. Pager height is screen
        // height minus toolbar, tab bar and action bar heights, e.g. 1920 - 168 - 120 - 168 = 1464
        // px, so the pager fills the space below a pinned tab bar.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                int actionBarHeight = ScreenUtils.getActionBarHeight(mContext);
                viewPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDisplayMetrics().heightPixels - mToolBar.getHeight() - tabLayout.getHeight()
                        - actionBarHeight));
            }
        });
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                boolean pinned = false;
                // Pinned once scrollY passes the tab bar's top minus 8dp; e.g. top 900 px and 8dp
                // = 24 px at density 3 gives 876 < 877, so scrollY 877 is pinned.
                if (tabLayout.getTop() - AndroidUtils.dp2px(8.0F) < scrollY) {
                    pinned = true;
                }
                // Only changes of state are posted, not every scroll step.
                if (pinned != tabPinned) {
                    tabPinned = pinned;
                    EventBus.getDefault().post(new ActivityStateEvent(pinned, mContext));
                }
            }
        });
    }

    // Called only after a successful head response, so the list tabs appear only once the
    // promotion is known.
    private void setupViewPager() {
        pagerAdapter = new PromotionPagerAdapter(getSupportFragmentManager(), activityId);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is the first title, "最新"; any other position is the second, "最热".
                if (position == 0) {
                    analyse("活动详情页-活动区-最新");
                } else {
                    analyse("活动详情页-活动区-最热");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }

    /**
     * 运营数据
     */
    private ResultCallback<ForumPromotionHeadData> headDataCallback = new ResultCallback<ForumPromotionHeadData>() {

        @Override
        public void onSuccess(ForumPromotionHeadData data) {
            // A failure response only shows the server message; emptyView is left as loadData set
            // it.
            if (data.isSuccess()) {
                promotion = data.mPromotion;
                bindHeadData(data);
                setupViewPager();
            } else {
                ToastUtils.showShortToast(data.mMessage);
            }
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onError(Exception e) {
            // The retry click calls loadData, which queues a new request only when the previous
            // one has finished.
            emptyView.showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    };


    // Expects promotion to be already assigned from data. Content goes to the web view, whose
    // first-page callback later hides the empty view; empty content shows the empty text instead.
    public void bindHeadData(ForumPromotionHeadData data) {

        if (promotion != null) {
            if (!TextUtils.isEmpty(promotion.content)) {
                webViewFragment.loadUrlOrContent(data.mPromotion.content);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showEmptyText(R.string.load_empty, -1);
            }
            if (promotion.type == ForumPromotionHeadData.TYPE_NEW) {
                // Reads back the JSON list that the share-success handler writes under the same
                // preference key.
                sharedIds = GsonUtils.fromJsonType(ForumPreferences.migrateString(this, "forum_promotion_shared_ids", ""),
                        new TypeToken<List<String>>() {
                        }.getType());
                // When the list is null or empty, needShare keeps its current value, which is true
                // unless a share has already succeeded.
                if (ForumViewHelper.isCollectionNotEmpty(sharedIds)) {
                    needShare = !sharedIds.contains(postId);
                }
            }
            if (TextUtils.isEmpty(postId) || AndroidUtils.parseInt(postId) <= 0) {
                postId = promotion.postId;
            }
            activityTitle = promotion.title;
        }
    }

    /**
     * 跳分享
     */
    private void showShare() {
        // The top button shows the plain dialog; any other caller adds the view from
        // createShareTopView above the channels.
        if (shareFromButton) {
            showShareDialog(this, "timeline_weixin_qzone_qq");
        } else {
            showShareDialog(this, "timeline_weixin_qzone_qq", createShareTopView());
        }
        // Reset so the next share that does not come from the button shows the header view again.
        shareFromButton = false;
        Map<String, Object> map = new HashMap<>();
        map.put("router", "bb/forum/picture_text_activity");
        map.put("e_name", "活动详情页-分享浮层显示");
        AnalyseAgent.peekInstance().trackEvent("float_show", map);
    }

    /**
     * 分享菜单头部View，非分享按钮触发时才显示
     */
    private View createShareTopView() {
        // Inflated without a parent, so layout params are set explicitly before the view is handed
        // to the dialog.
        View view = LayoutInflater.from(this).inflate(R.layout.forum_promotion_share_top_view, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * 分享弹框点击事件
     */
    @Override
    public void onShareDialogClick(int type) {
        // The share itself needs loaded data, but the channel analytics below are sent either way.
        if (promotion != null) {
            ShareParams shareParams = new ShareParams();
            shareParams.title = promotion.title;
            shareParams.desc = promotion.desc;
            shareParams.link = promotion.link;
            shareParams.image = promotion.image;
            ShareHelper.share(mContext, shareParams, type);
        }
        //统计分享渠道
        Map<String, String> umengMap = new HashMap<>();
        // Maps dialog type codes to channel names; any other code, such as 4, leaves shareChannel
        // at its previous value, or null if none was set.
        switch (type) {
            case 1:
                shareChannel = "qzone";
                break;
            case 2:
                shareChannel = "weixin";
                break;
            case 3:
                shareChannel = "timeline";
                break;
            case 5:
                shareChannel = "qq";
                break;
            default:
                break;
        }
        umengMap.put("position", shareChannel);
        analyse("活动详情页-分享浮层点击", umengMap);
    }


    /**
     * 分享结果
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 3)
    public void onEventMainThread(ShareCancelEvent event) {
        EventBus.getDefault().cancelEventDelivery(event);
        if (event != null) {
            // Result code 0 counts as success only when promotion is loaded; code 2 shows the
            // failure toast, and other codes do nothing.
            if (0 == event.resultCode && promotion != null) {
                // 分享成功
                ShareActionApi.sendShareAction(1, AndroidUtils.parseLong(promotion.postId));
                if (!event.isSilent()) {
                    ToastUtils.showShortToast("分享成功");
                }
                //分享成功后，直接打开发帖页面
                if (!ForumViewHelper.isCollectionNotEmpty(sharedIds)) {
                    sharedIds = new ArrayList<>();
                }
                // Appends without checking for an existing entry, so the stored list can hold the
                // same id more than once.
                sharedIds.add(postId);
                ForumPreferences.putString(this, "forum_promotion_shared_ids", GsonUtils.toJson(sharedIds));
                // Reads needShare before it is cleared below, so the edit page opens only when
                // this share was the required one.
                if (promotion.type == ForumPromotionHeadData.TYPE_NEW && needShare) {
                    ForumNavigator.openPromotionEdit(this, postId, activityTitle, promotion.type, promotion.activityId);
                }
                needShare = false;
                Map<String, Object> map = new HashMap<>();
                map.put("router", "bb/forum/picture_text_activity");
                map.put("e_name", "活动详情页-分享成功");
                map.put("position", shareChannel);
                AnalyseAgent.peekInstance().trackEvent("float_show", map);
            } else if (2 == event.resultCode) {
                ToastUtils.showShortToast("分享失败，请重新尝试。");
            }
        } else {
            ToastUtils.showShortToast("分享失败，请重新尝试。");
        }
    }

    private void loadData() {
        // Prevents a second request while one is in flight; each load uses a new request object.
        if (promotionRequest == null || promotionRequest.isFinished()) {
            emptyView.showLoading();
            promotionRequest = new ActivityHeadRequest(activityId);
            promotionRequest.setCallback(headDataCallback);
            addRequestToQueue(promotionRequest);
        }
    }

    // Checks run in order: missing data, not started, finished, share requirement, then the edit
    // page.
    private void joinActivity() {
        if (promotion == null) {
            ToastUtils.showShortToast("数据错误，请退出该页面重新进入");
        } else if (promotion.status == ForumPromotionHeadData.STATUS_NOT_START) {
            ToastUtils.showShortToast("活动还没有开始哦");
        } else if (promotion.status == ForumPromotionHeadData.STATUS_FINISH) {
            ToastUtils.showShortToast("来晚了，活动已经结束啦");
        } else if (promotion.type == ForumPromotionHeadData.TYPE_NEW && needShare) {
            showShare();
        } else {
            ForumNavigator.openPromotionEdit(this, postId, activityTitle, promotion.type, promotion.activityId);
        }
    }

    @Override
    public void onEmptyButtonClick() {
        joinActivity();
    }

    @Override
    public void onToggle(boolean show) {
        // Shows the join button unless the promotion is finished; before data loads, promotion is
        // null and the button is shown.
        if (show) {
            if (promotion != null && promotion.status == ForumPromotionHeadData.STATUS_FINISH) {
                joinButton.setVisibility(View.GONE);
            } else {
                joinButton.setVisibility(View.VISIBLE);
            }
        } else {
            joinButton.setVisibility(View.GONE);
        }
    }

    public class PromotionPagerAdapter extends AnalysePagerAdapter {

        private String[] titles = new String[]{"最新", "最热"};
        private String activityId;

        private PromotionPagerAdapter(FragmentManager fm, String activityId) {
            super(fm);
            this.activityId = activityId;
        }

        @Override
        public Fragment getItem(int position) {
            // Fragments receive a 1-based index: position 0 becomes 1 for "最新" and position 1
            // becomes 2 for "最热".
            return ForumPromotionsFragment.newInstance(activityId, ++position);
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

    @Override
    public void onFirstPageLoaded() {
        // Hides the loading or empty view once the web content's first page has rendered.
        emptyView.setVisibility(View.GONE);
    }
}
