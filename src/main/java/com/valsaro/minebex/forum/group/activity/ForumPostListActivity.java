/*
 * Shows one forum group: a collapsing header with the group's details, a strip of highlighted
 * members, and a tabbed pager of post lists, plus a floating arc menu for publishing. onCreate
 * reads the extras, registers with EventBus, finds the views and queues the group request. Its
 * success callback fills the header and member strip, then rebuilds the tab list and pager and
 * picks the first tab. The joined and askMode fields are shared across the class. joined is
 * changed by the join and quit callbacks and by SourceEvent, and read by the join button and the
 * publish extras. askMode decides which arc menu, main button and ranking link are active, so
 * bindGroup must set it before setupViewPager runs.
 */
package com.valsaro.minebex.forum.group.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.badge.BadgeMessage;
import com.valsaro.android.analyse.AnalysePagerAdapter;
import com.valsaro.android.analyse.ViewPagerAnalyzer;
import com.valsaro.android.analyse.annotations.AnalyseField;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.group.fragment.ForumPostListFragment;
import com.valsaro.minebex.forum.post.adapter.HotMomAdapter;
import com.valsaro.minebex.forum.post.event.SourceEvent;
import com.valsaro.minebex.forum.post.event.TypedCountEvent;
import com.valsaro.minebex.forum.post.model.BaseModelWithData;
import com.valsaro.minebex.forum.post.model.ForumPostsGroupData;
import com.valsaro.minebex.forum.post.model.ForumZelousMoms;
import com.valsaro.minebex.forum.post.model.Group;
import com.valsaro.minebex.forum.post.request.ForumPostsGroupTabItem;
import com.valsaro.minebex.forum.post.request.ForumGroupGetRequest;
import com.valsaro.minebex.forum.post.request.GroupQuitRequest;
import com.valsaro.minebex.forum.post.request.GroupJoinRequest;
import com.valsaro.minebex.forum.promotion.ForumPromotionPopupManager;
import com.valsaro.minebex.forum.sendpost.activity.ForumAskQuestionActivity;
import com.valsaro.minebex.forum.sendpost.activity.ForumRecipeEditPostActivity;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.forum.widget.ArcLayout;
import com.valsaro.minebex.forum.widget.MessageView;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragments report scrolling through ForumPostListFragment.ScrollListener, and this activity
 * answers by dimming or restoring the main button of whichever arc menu is active.
 */
@AnalysePage(pageName = "帖子列表页", autoTrack = true)
@Router(bundleName = "Forum", value = {"bb/forum/posts"})
public class ForumPostListActivity extends SwipeBackActivity implements View.OnClickListener, ForumPostListFragment.ScrollListener {
    private EmptyView emptyView;
    private ImageView zoomImage;
    private ImageView groupAvatar;
    private TextView groupTitleView;
    private TextView groupDescView;
    private TextView memberCountView;
    private TextView postCountView;
    private Button joinButton;
    private Toolbar toolbar;
    private LinearLayout headContainer;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private SmartTabLayout tabLayout;
    private ViewPagerAnalyzer viewPager;
    // Backs the pager adapter, which reads this field on every call; each successful load clears
    // and refills it rather than replacing the list.
    private List<ForumPostsGroupTabItem> tabItems = new ArrayList();
    private GroupTabPagerAdapter pagerAdapter;
    private MessageView messageView;
    // Pager height in pixels. It is computed once after layout, saved in instance state and
    // restored in onCreate, so a recreated activity can apply it without waiting for a layout
    // pass.
    private int viewPageHeight;
    // Header height minus the action bar height, set in bindMoms; the app bar offset listener uses
    // it as the range over which the header fades, and it stays zero until bindMoms runs.
    private int expandedHeightOffset;
    // Each request is kept so that a new one is queued only after the previous one has finished.
    private ForumGroupGetRequest groupRequest;
    private GroupJoinRequest joinRequest;
    private GroupQuitRequest quitRequest;

    private View blurLayout;
    private ArcLayout askArcLayout;
    private ArcLayout normalArcLayout;
    private ImageView askMainButton;
    private ImageView normalMainButton;

    private RelativeLayout hotMomLayout;
    private ImageView momImage;
    private ImageView arrowImage;
    private RecyclerView momRecyclerView;
    private TextView rankingsView;
    private String momUrl;
    private String rankingUrl;
    private HotMomAdapter momAdapter;
    private View momDivider;

    // Membership state, set from the group data and updated by the join and quit responses and by
    // SourceEvent; updateJoinButton, onClick and openPublish all read it.
    private boolean joined;
    @AnalyseField(name = "group_id")
    private String groupId;
    private String groupNameText;
    private String postId;
    // -1 means no tab was requested, so selectInitialTab falls back to the default tab.
    private int tabId = -1;
    // When false, tapping the normal main button opens the post editor directly instead of the
    // menu.
    private boolean canPublishRecipe = true;
    private int publishTagType;
    // True when the group's publish tag type is 2; it selects the ask arc menu and hides the
    // ranking link.
    private boolean askMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_post_list);

        // Restored before initViews so that adjustViewPagerHeight can apply the saved height at
        // once.
        if (savedInstanceState != null) {
            viewPageHeight = savedInstanceState.getInt("view_page_height");
        }
        // Must run before requestGroupData, because the request is built from groupId.
        initIntentExtras();
        initViews();
        requestGroupData();
        new ForumPromotionPopupManager(this).tryShowPromotion();
    }

    private void initIntentExtras() {
        groupId = getIntent().getStringExtra("group_id");
        postId = getIntent().getStringExtra("post_id");
        // The default of -1 keeps the no tab requested meaning when the extra is absent.
        tabId = HBRouter.getInt(getIntent().getExtras(), "tab_id", -1);

        // Paired with the unregister in onDestroy; the BadgeMessage, SourceEvent and
        // TypedCountEvent subscribers receive events only while registered.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        emptyView = (EmptyView) findViewById(R.id.ev_empty);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        initToolbar();

        headContainer = (LinearLayout) findViewById(R.id.ll_head_container);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        headContainer.setOnClickListener(this);
        zoomImage = (ImageView) findViewById(R.id.iv_zoom);
        groupAvatar = (ImageView) findViewById(R.id.iv_group_avatar);
        groupTitleView = (TextView) findViewById(R.id.tv_group_name);
        groupDescView = (TextView) findViewById(R.id.tv_group_desc);
        memberCountView = (TextView) findViewById(R.id.tv_member_count);
        // The counts show "0" until bindGroup replaces them with the group's figures.
        memberCountView.setText(getString(R.string.forum_member_count, "0"));
        postCountView = (TextView) findViewById(R.id.tv_post_count);
        postCountView.setText(getString(R.string.forum_post_count, "0"));
        joinButton = (Button) findViewById(R.id.btn_join);

        hotMomLayout = (RelativeLayout) findViewById(R.id.rl_hot_mom);
        momImage = (ImageView) findViewById(R.id.iv_mom);
        arrowImage = (ImageView) findViewById(R.id.iv_arrow);
        momRecyclerView = (RecyclerView) findViewById(R.id.rv_mom_list);
        rankingsView = (TextView) findViewById(R.id.tv_rankings);
        momImage.setOnClickListener(this);
        arrowImage.setOnClickListener(this);
        rankingsView.setOnClickListener(this);
        momRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        momRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Adds a 12dp gap to the right of every item except the last, so the row has no
                // trailing gap at its end.
                if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    outRect.set(0, 0, AndroidUtils.dp2px(12), 0);
                }
            }
        });
        // The adapter starts empty; bindMoms adds items only while it is still empty.
        momAdapter = new HotMomAdapter(this, new ArrayList());
        momRecyclerView.setAdapter(momAdapter);
        momDivider = findViewById(R.id.view_divider);
        // Behaves like tapping the member image or arrow: login is required, momUrl opens only
        // when set, and the analytics event is logged either way.
        momAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (ForumNavigator.checkLogin(ForumPostListActivity.this)) {
                    if (!TextUtils.isEmpty(momUrl)) {
                        ForumNavigator.openHybridUrl(ForumPostListActivity.this, momUrl);
                    }

                    analyse("帖子列表页-热心妈妈");
                }
            }
        });

        tabLayout = (SmartTabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPagerAnalyzer) findViewById(R.id.tab_viewpager);

        blurLayout = findViewById(R.id.blur_layout);
        askArcLayout = (ArcLayout) findViewById(R.id.arc_layout_ask);
        normalArcLayout = (ArcLayout) findViewById(R.id.arc_layout_normal);
        askMainButton = (ImageView) findViewById(R.id.iv_main_ask);
        normalMainButton = (ImageView) findViewById(R.id.iv_main_normal);

        // Called last, once viewPager has been found.
        adjustViewPagerHeight();
    }

    // Posted on EventBus for other subscribers. The one-argument form announces a new group id
    // from onNewIntent, leaving type 0 and count null. The three-argument form relays a
    // TypedCountEvent, with the count turned into a string (7 becomes "7").
    public static class GroupEvent {
        public int type;
        public String groupId;
        public String count;

        GroupEvent(String groupId) {
            this.groupId = groupId;
        }

        GroupEvent(int type, String groupId, int count) {
            this.type = type;
            this.groupId = groupId;
            this.count = String.valueOf(count);
        }
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.social_ic_nav_back_white));
        messageView = new MessageView(this);
        messageView.setMessageViewResource(R.drawable.shequ_ic_personal_message);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
                Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        layoutParams.setMargins(AndroidUtils.dp2px(16), 0, AndroidUtils.dp2px(16), 0);
        // The message view sits at the right end of the toolbar, with a 16dp margin on each side.
        toolbar.addView(messageView, layoutParams);
        // The id is set so that onClick can dispatch taps on this view like the layout views.
        messageView.setId(R.id.mv_message_view);
        messageView.setOnClickListener(this);

        // The method is looked up at runtime; invoking it with 0 removes the gap between the
        // navigation icon and the toolbar content. If it is not found, the exception is printed
        // and the inset stays as it was.
        try {
            Method setContentInsetStartWithNavigation =
                    toolbar.getClass().getMethod("setContentInsetStartWithNavigation", int.class);
            setContentInsetStartWithNavigation.invoke(toolbar, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The join button and blur layout get this listener only after
        // bindGroup and setupArcMenus run; the other views get it in initViews and initToolbar.
        int id = v.getId();
        if (id == R.id.iv_mom || id == R.id.iv_arrow) {
            if (ForumNavigator.checkLogin(ForumPostListActivity.this)) {
                if (!TextUtils.isEmpty(momUrl)) {
                    ForumNavigator.openHybridUrl(ForumPostListActivity.this, momUrl);
                }

                analyse("帖子列表页-热心妈妈");
            }
        } else if (id == R.id.tv_rankings) {
            if (!TextUtils.isEmpty(rankingUrl)) {
                ForumNavigator.openHybridUrl(ForumPostListActivity.this, rankingUrl);
                analyse("帖子列表页-排行榜");
            }
        } else if (id == R.id.btn_join) {
            if (ForumNavigator.checkLogin(this)) {
                // joined changes only when the response arrives, so the analytics label below
                // still reflects the state before this tap.
                if (joined) {
                    quitGroup(groupId);
                } else {
                    joinGroup(groupId);
                }

                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("join_button", joined ? "取消加入" : "加入群组");
                analyse("加入群组", hashMap);
            }
        } else if (id == R.id.ll_head_container) {
            // The group info screen opens only after a group id is known; groupNameText may still
            // be null if bindGroup has not run.
            if (!TextUtils.isEmpty(groupId)) {
                Intent intent = new Intent(mContext, ForumGroupInfoActivity.class);
                intent.putExtra("group_id", groupId);
                ForumNavigator.startActivity(mContext, intent);

                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("group_id", groupId);
                hashMap.put("group_name", groupNameText);
                analyse("群组信息点击", hashMap);
            }
        } else if (id == R.id.blur_layout) {
            // Closes the menu that matches askMode, because only that one is visible.
            if (askMode) {
                closeArcMenu(askArcLayout, askMainButton);
            } else {
                closeArcMenu(normalArcLayout, normalMainButton);
            }
        } else if (id == R.id.mv_message_view) {
            if (ForumNavigator.checkLogin(this)) {
                ForumNavigator.openMessages(this);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only groupId is replaced. This method does not reload the header or tabs, and postId and
        // tabId keep their old values; the new id is just posted as a GroupEvent when it is
        // non-empty.
        groupId = intent.getStringExtra("group_id");
        if (!TextUtils.isEmpty(groupId)) {
            EventBus.getDefault().post(new GroupEvent(groupId));
        }
    }

    private void requestGroupData() {
        // Ignored while a load is in flight, so repeated retry taps cannot queue duplicates; a
        // finished request is replaced by a fresh one.
        if (groupRequest == null || groupRequest.isFinished()) {
            emptyView.showLoading();
            groupRequest = new ForumGroupGetRequest(groupId);
            groupRequest.setCallback(groupListener);
            addRequestToQueue(groupRequest);
        }
    }

    private void showLoadError() {
        // The error view's retry button goes back through requestGroupData, which shows the
        // loading state again.
        emptyView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestGroupData();
            }
        });
    }

    private void selectInitialTab() {
        // A tab matching tabId wins wherever it stands; otherwise the first default tab is chosen.
        // If neither is found, the pager stays on tab 0.
        int defaultIndex = -1;
        for (int i = 0; i < tabItems.size(); i++) {
            ForumPostsGroupTabItem item = tabItems.get(i);
            // The match compares strings: a tabId of 5 matches a tab value of "5" but not "05".
            // With tabs valued "1" and "5", where the first is the default, index 1 is selected
            // and the loop stops.
            if (tabId != -1 && TextUtils.equals(String.valueOf(tabId), item.mValue)) {
                viewPager.setCurrentItem(i);
                return;
            }

            if (item.isDefault() && defaultIndex == -1) {
                defaultIndex = i;
            }
        }
        if (defaultIndex != -1) {
            viewPager.setCurrentItem(defaultIndex);
        }
    }

    // Handles the group load. The order matters: bindGroup sets askMode before setupViewPager
    // reads it.
    private ResultCallback<ForumPostsGroupData> groupListener = new ResultCallback<ForumPostsGroupData>() {

        @Override
        public void onFinish() {

        }

        @Override
        public void onSuccess(ForumPostsGroupData result) {
            if (result != null) {
                if (result.mGroup != null) {
                    bindGroup(result.mGroup);
                }

                if (result.mMomData != null) {
                    bindMoms(result.mMomData);
                }

                rankingUrl = result.mRankingUrl;

                // A response with no tabs shows the error view, even though the header and member
                // strip behind it were already filled.
                if (result.mTabs == null || result.mTabs.isEmpty()) {
                    showLoadError();
                } else {
                    // A retry after a partial load replaces the old tabs, and setupViewPager
                    // builds a new adapter over them.
                    tabItems.clear();
                    tabItems.addAll(result.mTabs);
                    setupViewPager();
                    selectInitialTab();
                    emptyView.setVisibility(View.GONE);
                }
            } else {
                showLoadError();
            }
        }

        @Override
        public void onError(Exception e) {
            showLoadError();
        }
    };

    // On success the button is not redrawn here. updateJoinButton runs when the posted SourceEvent
    // reaches this activity's own subscriber. A server-side failure shows the returned message,
    // while a network error is ignored and leaves joined unchanged.
    private ResultCallback<BaseModelWithData> joinListener = new ResultCallback<BaseModelWithData>() {

        @Override
        public void onFinish() {

        }

        @Override
        public void onSuccess(BaseModelWithData result) {
            if (result.mSuccess) {
                joined = true;
                ToastUtils.showShortToast("加入成功，跟姐妹们好好聊聊吧");

                EventBus.getDefault().post(SourceEvent.ofLocal(result.mData));
            } else {
                ToastUtils.showShortToast(result.mMessage);
            }
        }

        @Override
        public void onError(Exception e) {

        }
    };

    // Mirrors joinListener for quitting: joined becomes false, and the posted SourceEvent drives
    // the button redraw.
    private ResultCallback<BaseModelWithData> quitListener = new ResultCallback<BaseModelWithData>() {

        @Override
        public void onFinish() {

        }

        @Override
        public void onSuccess(BaseModelWithData result) {
            if (result.mSuccess) {
                joined = false;
                ToastUtils.showShortToast("退出成功，姐妹们会想你的");

                EventBus.getDefault().post(SourceEvent.ofRemote(result.mData));
            } else {
                ToastUtils.showShortToast(result.mMessage);
            }
        }

        @Override
        public void onError(Exception e) {

        }
    };

    private void setupViewPager() {
        // Reads askMode, so it must run after bindGroup has set it.
        if (askMode) {
            rankingsView.setVisibility(View.GONE);
        } else {
            rankingsView.setVisibility(View.VISIBLE);
        }

        // A fresh adapter is made on each successful load, so the pager recreates its pages from
        // the new tabItems.
        pagerAdapter = new GroupTabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }

    // Fills the header from the group. It also sets joined, the publish flags and askMode, then
    // sets up the arc menus and the collapsing title.
    public void bindGroup(Group group) {
        groupDescView.setText(group.mSlogan);
        groupTitleView.setText(group.mGroupName);
        groupNameText = group.mGroupName;
        ImageLoader.with(this).load(group.mBackgroudImg).placeholder(R.drawable.shequ_img_loading_large).centerCrop().into(zoomImage);
        ImageLoader.with(this).load(group.mGroupIcon).circle().placeholder(R.drawable.shequ_img_loading_pic).into(groupAvatar);

        memberCountView.setText(getString(R.string.forum_member_count, group.mMembercount));
        postCountView.setText(getString(R.string.forum_post_count, group.mPostcount));

        // Membership counts only when the field equals Group.JOINED; any other value means not
        // joined.
        joined = group.mJoined == Group.JOINED;
        // The join button gets its listener only here, so taps before the group data arrives do
        // nothing.
        joinButton.setOnClickListener(this);
        updateJoinButton();

        canPublishRecipe = group.mCanPublishRecipe == 1;
        publishTagType = group.mPublishTagType;

        // 2问答模式
        askMode = publishTagType == 2;
        setupArcMenus();

        // Posted so that the views are laid out before being measured. The collapsing title is
        // given an expanded margin that puts it where groupTitleView sits, and then the real view
        // is hidden so that only one title moves during the collapse. Example: a toolbar height of
        // 600 whose top is at 24 on screen, a title top of 400 and an ascent of 30 give deltaY =
        // 600 + 24 - 400 - 30 = 194.
        collapsingToolbar.post(new Runnable() {

            @Override
            public void run() {
                int[] locations = new int[2];
                groupTitleView.getLocationOnScreen(locations);
                int toolbarHeight = collapsingToolbar.getHeight();
                int[] toolbarAt = new int[2];
                collapsingToolbar.getLocationOnScreen(toolbarAt);

                // Font metrics report ascent as a negative distance above the baseline, so its
                // absolute value is the height of the text above the baseline.
                int descHeight = (int) Math.abs(groupTitleView.getPaint().getFontMetrics().ascent);
                int deltaY = toolbarHeight + toolbarAt[1] - locations[1] - descHeight;
                collapsingToolbar.setExpandedTitleMargin(locations[0], 0, 0, deltaY);
                collapsingToolbar.setExpandedTitleColor(groupTitleView.getCurrentTextColor());
                collapsingToolbar.setTitle(groupTitleView.getText().toString());
                // Hidden rather than removed, so the title's space in the header layout is kept.
                groupTitleView.setVisibility(View.INVISIBLE);

                appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                        // Header fade is t = |offset| / expandedHeightOffset, capped at 1.
                        // expandedHeightOffset is set in bindMoms. Example: an offset of -100
                        // against 400 gives alpha 0.75, and from -400 on the header is fully
                        // transparent. While it is still zero, the header keeps its alpha.
                        if (expandedHeightOffset == 0) {
                            return;
                        }
                        float t = Math.abs(i * 1.0f / expandedHeightOffset);
                        if (t > 1) {
                            t = 1;
                        }

                        headContainer.setAlpha(1 - t);
                    }
                });
            }
        });
    }

    public void bindMoms(ForumZelousMoms moms) {
        momUrl = moms.mMomUrl;
        //热心大妈列表
        CollapsingToolbarLayout.LayoutParams layoutParams = new CollapsingToolbarLayout.LayoutParams(CollapsingToolbarLayout.LayoutParams.MATCH_PARENT, 0);
        if (!CollectionUtils.isEmpty(moms.mMoms)) {
            hotMomLayout.setVisibility(View.VISIBLE);
            momDivider.setVisibility(View.VISIBLE);
            // Caps the strip at six members: a list of 8 keeps its first 6, and a list of 4 is
            // used whole.
            if (moms.mMoms.size() >= 6) {
                moms.mMoms = moms.mMoms.subList(0, 6);
            }
            // Later loads leave the strip as it is, so members are never added twice.
            if (momAdapter.getItemCount() == 0) {
                momAdapter.addItems(moms.mMoms);
            }
            // The header is 220dp tall with the member strip and 150dp without it.
            layoutParams.height = AndroidUtils.dp2px(220);
        } else {
            hotMomLayout.setVisibility(View.GONE);
            momDivider.setVisibility(View.GONE);
            layoutParams.height = AndroidUtils.dp2px(150);
        }

        // For example, a header of 660px and an action bar of 168px give a fade range of 492px.
        expandedHeightOffset = layoutParams.height - ScreenUtils.getActionBarHeight((Context) this);
        // The background image is given the chosen height.
        zoomImage.setLayoutParams(layoutParams);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BadgeMessage event) {
        // Any badge message makes the toolbar message view refresh its unread badge.
        if (event != null) {
            messageView.refreshUnreadBadge();
        }
    }

    @Override
    public void onScrollUp() {
        // Scrolling up restores full opacity on the active main button, and scrolling down in
        // onScrollDown dims it to 0.3.
        if (askMode) {
            askMainButton.setAlpha(1f);
        } else {
            normalMainButton.setAlpha(1f);
        }
    }

    @Override
    public void onScrollDown() {
        if (askMode) {
            askMainButton.setAlpha(0.3f);
        } else {
            normalMainButton.setAlpha(0.3f);
        }
    }

    // Each page is a fresh ForumPostListFragment built from the current group fields and that
    // tab's name, type and value. Count and titles are read from tabItems at call time.
    private class GroupTabPagerAdapter extends AnalysePagerAdapter {
        private GroupTabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabItems.get(position).mName;
        }

        @Override
        public Fragment getItem(int position) {
            ForumPostsGroupTabItem item = tabItems.get(position);
            return ForumPostListFragment.newInstance(groupId, groupNameText, postId, item.mName, item.mType, item.mValue);
        }
    }

    // Shows only the arc menu that matches askMode and wires its clicks. It also routes taps on
    // the blur overlay to onClick.
    public void setupArcMenus() {
        if (askMode) {
            askArcLayout.setVisibility(View.VISIBLE);
            normalArcLayout.setVisibility(View.GONE);

            askArcLayout.setOnMainMenuItemClickListener(new ArcLayout.OnMainMenuItemClickListener() {
                @Override
                public boolean onMainMenuItemClick(View view, ArcLayout.Status status) {
                    // Keeps the overlay and main icon in step with the menu each time the main
                    // button is tapped.
                    updateArcStatus(status, askMainButton);
                    return true;
                }
            });
            askArcLayout.setOnMenuItemClickListener(new ArcLayout.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(View view, int index) {
                    // In ask mode, item 1 asks a question and item 2 writes a normal post; any
                    // other index only closes the overlay.
                    if (index == 1) {
                        openPublish(true);
                    } else if (index == 2) {
                        openPublish(false);
                    }

                    // After any item, the overlay is hidden and the send icon restored.
                    blurLayout.setVisibility(View.GONE);
                    askMainButton.setImageResource(R.drawable.shequ_img_sent);
                }
            });
        } else {
            askArcLayout.setVisibility(View.GONE);
            normalArcLayout.setVisibility(View.VISIBLE);

            normalArcLayout.setOnMainMenuItemClickListener(new ArcLayout.OnMainMenuItemClickListener() {
                @Override
                public boolean onMainMenuItemClick(View view, ArcLayout.Status status) {
                    // Without recipe rights, the main button skips the menu, opens the post editor
                    // directly and returns false instead of true.
                    if (canPublishRecipe) {
                        updateArcStatus(status, normalMainButton);
                        return true;
                    } else {
                        openPublish(false);
                        return false;
                    }
                }
            });
            normalArcLayout.setOnMenuItemClickListener(new ArcLayout.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(View view, int index) {
                    // Item 1 writes a normal post. Item 2 opens the recipe editor, which needs a
                    // login and is logged with the group id.
                    if (index == 1) {
                        openPublish(false);
                    } else if (index == 2) {
                        if (ForumNavigator.checkLogin(ForumPostListActivity.this)) {
                            Intent intent = new Intent(ForumPostListActivity.this, ForumRecipeEditPostActivity.class);
                            intent.putExtra("group_id", groupId);
                            ForumNavigator.startActivity(ForumPostListActivity.this, intent);

                            Map<String, String> map = new HashMap<>();
                            map.put("group_id", groupId);
                            analyse("群组帖子列表页_发布食谱", map);
                        }
                    }

                    blurLayout.setVisibility(View.GONE);
                    normalMainButton.setImageResource(R.drawable.shequ_img_sent);
                }
            });
        }

        blurLayout.setOnClickListener(ForumPostListActivity.this);
    }

    private void updateArcStatus(ArcLayout.Status status, ImageView mainButton) {
        // An OPEN status hides the overlay and shows the send icon; any other status shows the
        // overlay and the close icon.
        if (status == ArcLayout.Status.OPEN) {
            blurLayout.setVisibility(View.GONE);
            mainButton.setImageResource(R.drawable.shequ_img_sent);
        } else {
            blurLayout.setVisibility(View.VISIBLE);
            mainButton.setImageResource(R.drawable.social_ic_funflat_closesend);
        }
    }

    private void closeArcMenu(ArcLayout layout, ImageView mainButton) {
        // Does nothing when the menu is already closed. Otherwise it calls animateMenu(400) and
        // leaves the same icon and overlay state as updateArcStatus with an OPEN status.
        if (layout.isOpen()) {
            layout.animateMenu(400);
            mainButton.setImageResource(R.drawable.shequ_img_sent);
            blurLayout.setVisibility(View.GONE);
        }
    }

    private void openPublish(boolean ask) {
        // Needs a login. The extras pass the group id, name and current membership to the editor,
        // and mark it as opened from this list.
        if (ForumNavigator.checkLogin(ForumPostListActivity.this)) {
            Map<String, String> map = new HashMap<>();
            map.put("group_id", groupId);
            analyse("群组帖子列表页_发布帖子", map);

            Bundle args = new Bundle();
            args.putBoolean("key_coming_from_list", true);
            args.putString("group_id", groupId);
            args.putString("key_coming_group_name", groupNameText);
            args.putBoolean("key_coming_group_join", joined);

            // Questions open ForumAskQuestionActivity directly, and normal posts go through
            // ForumNavigator with the same extras.
            if (ask) {
                Intent intent = new Intent(this, ForumAskQuestionActivity.class);
                intent.putExtras(args);
                ForumNavigator.startActivity(this, intent);
            } else {
                ForumNavigator.openCreatePost(this, args);
            }
        }
    }

    private void joinGroup(String groupId) {
        // A second tap while the join is in flight is dropped, although onClick still logs its
        // analytics event.
        if (joinRequest == null || joinRequest.isFinished()) {
            joinRequest = new GroupJoinRequest(groupId);
            joinRequest.setCallback(joinListener);
            addRequestToQueue(joinRequest);
        }
    }

    private void quitGroup(String groupId) {
        // A second tap while the quit is in flight is dropped in the same way.
        if (quitRequest == null || quitRequest.isFinished()) {
            quitRequest = new GroupQuitRequest(groupId);
            quitRequest.setCallback(quitListener);
            addRequestToQueue(quitRequest);
        }
    }

    private void updateJoinButton() {
        // The joined style drops the left icon and padding. The unjoined style adds the follow
        // icon with 12dp of left padding.
        if (joined) {
            joinButton.setBackgroundResource(R.drawable.drawable_joined_group_bg_white);
            joinButton.setTextColor(ContextCompat.getColor(this, R.color.text_main_66));
            joinButton.setText("已加入");
            joinButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            joinButton.setPadding(0, 0, 0, 0);
        } else {
            joinButton.setBackgroundResource(R.drawable.drawable_un_join_group_bg);
            joinButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            joinButton.setText("加入");
            joinButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.shequ_ic_gz_guanzhu), null, null, null);
            joinButton.setPadding(AndroidUtils.dp2px(12), 0, 0, 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SourceEvent event) {
        if (event != null) {
            // Source type 1 marks the group as joined and 2 as not joined. Any other type leaves
            // joined as it is, but the button is still redrawn.
            switch (event.getSourceType()) {
                case 1:
                    joined = true;
                    break;
                case 2:
                    joined = false;
                    break;
            }
            updateJoinButton();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TypedCountEvent event) {
        // Relays the count with the current groupId, so subscribers to GroupEvent learn which
        // group it belongs to.
        EventBus.getDefault().post(new GroupEvent(event.getType(), groupId, event.getCount()));
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so no subscriber method runs on a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a measured height is saved; if it is still zero, the restored activity measures
        // again.
        if (viewPageHeight > 0) {
            outState.putInt("view_page_height", viewPageHeight);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open arc menu and leaves the activity only when both are closed.
        if (askArcLayout.isOpen() || normalArcLayout.isOpen()) {
            if (askMode) {
                closeArcMenu(askArcLayout, askMainButton);
            } else {
                closeArcMenu(normalArcLayout, normalMainButton);
            }
        } else {
            super.onBackPressed();
        }
    }

    private void adjustViewPagerHeight() {
        if (viewPageHeight > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, viewPageHeight);
            viewPager.setLayoutParams(params);
        } else {
            // Posted so that the screen metrics are read after layout, and skipped if the activity
            // was destroyed before the post ran. Example: a screen height of 1920, an action bar
            // of 168 subtracted twice and 40dp of 120 give 1920 - 168 - 168 - 120 - 1 = 1463.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    if (!AndroidUtils.isActivityDestroyed(mContext)) {
                        viewPageHeight
                                = ScreenUtils.getScreenHeight()
                                - ScreenUtils.getActionBarHeight((Context) ForumPostListActivity.this)
                                - ScreenUtils.getActionBarHeight(mContext)
                                - AndroidUtils.dp2px(40) - 1;

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, viewPageHeight);
                        viewPager.setLayoutParams(params);
                    }
                }
            });
        }
    }
}
