/*
 * Shows one forum group: a header with the background image, avatar, name, slogan, counts and join
 * button sits above three tabs of post lists, all inside a pull-to-refresh scroll view whose
 * refresh is turned off. The header is filled by bindGroupInfo, which applies the model only once
 * until onNewIntent clears dataLoaded. Join and quit requests update the joined flag and post
 * GroupJoinStateEvent over EventBus, and this activity's own subscriber redraws the button from
 * those events. An arc menu opens the post or recipe editor, or jumps straight to the post editor
 * when recipe publishing is not allowed. EventBus registration happens in onCreate and is released
 * in onDestroy.
 */
package com.obterel.yuerbao.forum.postdetail.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.forum.ForumIntentHelper;
import com.obterel.yuerbao.forum.ForumResources;
import com.obterel.yuerbao.forum.activity.ForumGroupInfoActivity;
import com.obterel.yuerbao.forum.event.GroupJoinStateEvent;
import com.obterel.yuerbao.forum.event.GroupPostRefreshEvent;
import com.obterel.yuerbao.forum.postdetail.model.GroupModel;
import com.obterel.yuerbao.forum.request.JoinGroupRequest;
import com.obterel.yuerbao.forum.request.QuitGroupRequest;
import com.obterel.yuerbao.forum.sendpost.activity.ForumEditPostActivity;
import com.obterel.yuerbao.forum.sendpost.activity.ForumRecipeEditPostActivity;
import com.obterel.yuerbao.forum.views.PullToRefreshViewPagerScrollView;
import com.obterel.yuerbao.forum.views.SimpleTopBar;
import com.obterel.yuerbao.forum.views.TopBarMenuView;
import com.obterel.yuerbao.forum.views.PullToRefreshScrollContent;
import com.obterel.yuerbao.forum.views.arcmenu.ArcMenu;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.android.analyse.AnalyseFragmentPagerAdapter;
import com.valsaro.android.analyse.ViewPagerAnalyzer;
import com.valsaro.android.analyse.annotations.PageParam;
import com.valsaro.android.analyse.annotations.PageTag;
import com.valsaro.android.analyse.superclass.AnalyseActivity;
import com.valsaro.android.imageloader.ImageLoader;
import com.valsaro.android.netlibrary.callback.ApiRequestListener;
import com.valsaro.android.netlibrary.model.BaseModel;
import com.valsaro.android.utils.DisplayUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.views.EmptyView;
import com.valsaro.android.widget.overscroll.OverScrollHelper;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 帖子列表页
 */
@PageTag(name = "帖子列表页", tracked = true)
@Router(bundleName = "Forum", value = "bb/forum/posts")
public class ForumPostListActivity extends AnalyseActivity implements ForumPostListFragment.GroupInfoListener, SimpleTopBar.OnTopBarSelectedListener {
    /**
     * Its mode is set to DISABLED in initViews, so it only acts as a scroll container and never
     * triggers a refresh.
     */
    private PullToRefreshViewPagerScrollView pullScrollView;
    /**
     * Holds the inflated header-plus-tabs view. Its scroll changes drive the fade between the
     * header and the top bar title.
     */
    private PullToRefreshScrollContent scrollContent;

    private LayoutInflater inflater;
    private ViewPagerAnalyzer viewPager;
    private SmartTabLayout tabLayout;
    private PostListPagerAdapter pagerAdapter;
    /**
     * Read from the "group_id" extra in onCreate and again in onNewIntent. It is passed to every
     * tab fragment, to the join and quit requests, and to both editors.
     */
    @PageParam(name = "group_id")
    private String groupId;
    /**
     * Read only in onCreate and handed unchanged to all three tab fragments. onNewIntent does not
     * refresh it.
     */
    private String postId;
    private View blurLayout;//模糊层
    private SimpleTopBar topBar;
    private TopBarMenuView messageView;//TopBar右边控件 消息
    /**
     * Its measured height sets the scroll distance at which the header fades out and the top bar
     * title fades in.
     */
    private ImageView zoomImage;//放大图片容器
    private RelativeLayout groupLayout;
    private ImageView groupAvatar;
    private TextView groupNameView;
    private TextView groupDescView;
    private TextView memberCountView;
    private TextView postCountView;
    private Button joinButton;
    private EmptyView emptyView;

    /**
     * Guards bindGroupInfo so the header is bound once. onNewIntent resets it so the next model
     * repaints the header.
     */
    private boolean dataLoaded;
    /**
     * The join and quit requests are kept so that a second tap while one is still running is
     * dropped, not sent twice.
     */
    private JoinGroupRequest joinRequest;
    private QuitGroupRequest quitRequest;
    private String groupName;
    /**
     * Local copy of membership. It is set from the model, from the request listeners and from
     * GroupJoinStateEvent. It is read at click time by the join button and passed to the post
     * editor.
     */
    private boolean joined;
    /**
     * Defaults to true, so before any group info arrives the arc menu opens normally and is not
     * intercepted.
     */
    private boolean canPublishRecipe = true;
    /**
     * Index order matters: index 0 is the post entry and index 1 the recipe entry, matching the
     * labels and the click branches in setupArcMenu.
     */
    private static final int[] arcMenuIcons = new int[]{ForumResources.drawable.shequ_ic_tiezi_send, ForumResources.drawable.shequ_ic_tiezi_shipu};

    /**
     * On success it only flips joined and posts an event. The button is redrawn by
     * updateJoinButton, which runs in the GroupJoinStateEvent subscriber, not here.
     */
    private ApiRequestListener<BaseModel> joinListener = new ApiRequestListener<BaseModel>() {
        @Override
        public void onComplete() {

        }

        @Override
        public void onSuccess(BaseModel baseModel) {
            // When the server reports failure, its message is shown and joined keeps its old
            // value.
            if (baseModel.success) {
                joined = true;
                ToastUtils.show("加入成功，跟姐妹们好好聊聊吧");
                EventBus.getDefault().post(GroupJoinStateEvent.ofJoin(baseModel.data));
            } else {
                ToastUtils.show(baseModel.message);
            }
        }

        // Network errors are ignored, so a failed join leaves the state and the button unchanged
        // and shows no toast.
        @Override
        public void onError(Exception e) {

        }
    };

    /**
     * Mirror of joinListener for leaving the group: on success joined becomes false and a quit
     * event is posted.
     */
    private ApiRequestListener<BaseModel> quitListener = new ApiRequestListener<BaseModel>() {
        @Override
        public void onComplete() {
        }

        @Override
        public void onSuccess(BaseModel baseModel) {
            if (baseModel.success) {
                joined = false;
                ToastUtils.show("退出成功，姐妹们会想你的");
                EventBus.getDefault().post(GroupJoinStateEvent.ofQuit(baseModel.data));
            } else {
                ToastUtils.show(baseModel.message);
            }
        }

        @Override
        public void onError(Exception e) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ForumResources.layout.forum_activity_post_list);
        // Intent extras are read before initViews so that groupId and postId are set by the time
        // the pager adapter builds its fragments.
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        groupId = getIntent().getStringExtra("group_id");
        postId = getIntent().getStringExtra("post_id");
        // Paired with the unregister call in onDestroy. Without it, neither subscriber method
        // below would receive events.
        EventBus.getDefault().register(this);
    }

    public void initViews() {
        pullScrollView = (PullToRefreshViewPagerScrollView) findViewById(ForumResources.id.pull_scroll);
        emptyView = (EmptyView) findViewById(ForumResources.id.ev_empty);
        // The loading state stays visible until bindGroupInfo hides the empty view. If group info
        // never arrives, it is never hidden.
        emptyView.showLoading();
        scrollContent = (PullToRefreshScrollContent) pullScrollView.getRefreshableView();

        inflater = LayoutInflater.from(this);
        // Inflated without a parent and then added to scrollContent further down, so it scrolls as
        // one block with the tabs.
        View view = inflater.inflate(ForumResources.layout.forum_layout_post_list, null);

        view.findViewById(ForumResources.id.ll_head_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the header do nothing while no group id is known.
                if (!TextUtils.isEmpty(groupId)) {
                    Intent intent = new Intent(ForumPostListActivity.this.context, ForumGroupInfoActivity.class);
                    intent.putExtra("group_id", groupId);
                    ForumIntentHelper.startIntent(ForumPostListActivity.this.context, intent);

                    Map<String, String> map = new HashMap<>();
                    map.put("group_id", groupId);
                    map.put("group_name", groupName);
                    analyseEvent("群组信息点击", map);
                }
            }
        });
        topBar = (SimpleTopBar) findViewById(ForumResources.id.top_bar);
        zoomImage = (ImageView) view.findViewById(ForumResources.id.iv_zoom);
        groupLayout = (RelativeLayout) view.findViewById(ForumResources.id.rl_group);
        setupTopBar(topBar);
        groupAvatar = (ImageView) view.findViewById(ForumResources.id.iv_group_avatar);
        groupNameView = (TextView) view.findViewById(ForumResources.id.tv_group_name);
        groupDescView = (TextView) view.findViewById(ForumResources.id.tv_group_desc);
        memberCountView = (TextView) view.findViewById(ForumResources.id.tv_member_count);
        postCountView = (TextView) view.findViewById(ForumResources.id.tv_post_count);
        joinButton = (Button) view.findViewById(ForumResources.id.btn_join);

        pullScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        tabLayout = (SmartTabLayout) view.findViewById(ForumResources.id.tabs);
        viewPager = (ViewPagerAnalyzer) view.findViewById(ForumResources.id.tab_viewpager);
        blurLayout = findViewById(ForumResources.id.blur_layout);

        pagerAdapter = new PostListPagerAdapter(getSupportFragmentManager());

        // With three tabs, a limit of 2 keeps every created fragment alive when the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);


        // Posted so that it runs after layout, when the tab, top bar and window frame heights are
        // known. Measured too early, they would be zero.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                ForumPostListActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // The pager is sized to the screen minus the status area, the tabs and the top
                // bar. For example, 1920 − 72 − 120 − 144 = 1584 px, so the tabs can pin under the
                // bar while the list fills the rest of the screen.
                int height = ForumPostListActivity.this.getResources().getDisplayMetrics().heightPixels - rect.top - tabLayout.getHeight() - topBar.getHeight();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        height);
                viewPager.setLayoutParams(params);
            }
        });


        scrollContent.addView(view);
        scrollContent.setOverScrollListener(new OverScrollHelper.OverScrollListener() {
            @Override
            public void onOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                       int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

            }

            @Override
            public void onScrollStopped() {

            }

            @Override
            public void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {
                // dist is the scroll offset at which the header image is covered by the top bar.
                // For example, an image 600 px tall and a bar 150 px tall give dist = 450.
                int titleHeight = topBar.getHeight();
                int dist = zoomImage.getHeight() - titleHeight;
                // With those numbers, a scroll of up to 300 shows the full header and hides the
                // title. Between 300 and 450 the two cross-fade. Past 450 the title is solid and
                // the header is invisible.
                if (scrollY <= dist - titleHeight) {
                    topBar.setVisibility(View.VISIBLE);
                    topBar.setMiddleTextViewVisible(false);
                    groupLayout.setAlpha(1f);
                } else if (scrollY <= dist && scrollY > dist - titleHeight) {
                    // At scrollY = 375 this gives (375 − 450 + 150) / 150 × 255 = 127, so the
                    // title is about half visible and the header alpha is (255 − 127) / 255 ≈ 0.5.
                    int alpha = (int) (((float) (scrollY - dist + titleHeight) / (float) titleHeight) * 255.0f);
                    // This branch can only hold a negative scrollY when dist − titleHeight is
                    // negative, meaning the image is shorter than twice the bar. The alpha is then
                    // clamped to 0.
                    if (scrollY < 0)
                        alpha = 0;
                    topBar.setVisibility(View.VISIBLE);
                    topBar.setMiddleTextViewVisible(true);
                    topBar.setMiddleTextViewTextAlpha(alpha);
                    groupLayout.setAlpha((255 - alpha) / 255f);
                } else if (scrollY > dist) {
                    topBar.setVisibility(View.VISIBLE);
                    topBar.setMiddleTextViewVisible(true);
                    topBar.setMiddleTextViewTextAlpha(255);
                    groupLayout.setAlpha(0);
                }
            }
        });
        setupArcMenu();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras. The group id is
        // reread, but postId is not.
        setIntent(intent);
        groupId = getIntent().getStringExtra("group_id");
        // Clearing dataLoaded lets the next bindGroupInfo call repaint the header for the new
        // group. The flag is cleared even when the new id is empty and no event is posted.
        dataLoaded = false;
        if (!TextUtils.isEmpty(groupId)) {
            // Broadcasts the new id. Existing tab fragments keep the group_id argument they were
            // created with.
            EventBus.getDefault().post(new GroupIdEvent(groupId));
        }
    }

    @Override
    public void bindGroupInfo(GroupModel model) {
        // Calls made after the first successful bind are ignored until onNewIntent clears the
        // flag.
        if (!dataLoaded) {
            groupDescView.setText(model.mSlogan);
            groupNameView.setText(model.mGroupName);
            groupName = model.mGroupName;
            topBar.setMiddleText(model.mGroupName);
            ImageLoader.with(this).load(model.mBackgroudImg).centerCrop().noFade()
                    .into(zoomImage);
            ImageLoader.with(this).load(model.mGroupIcon).circle()
                    .placeholder(ForumResources.drawable.shequ_img_avatar).into(groupAvatar);
            memberCountView.setText(String.format("成员:%s", model.mMembercount));
            postCountView.setText(String.format("帖子:%s", model.mPostcount));

            // Only a value of 1 counts as joined. Any other value is treated as not joined.
            joined = model.mJoined == 1;
            // The listener reads joined when tapped, not when bound, so event updates decide
            // whether a tap joins or quits.
            joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //登录拦截
                    if (ForumIntentHelper.ensureLoggedIn(ForumPostListActivity.this)) {
                        if (joined) {
                            quitGroup(groupId);
                        } else {
                            joinGroup(groupId);
                        }
                        Map<String, String> map = new HashMap<>();
                        map.put("join_button", joined ? "取消加入" : "加入群组");
                        analyseEvent("加入群组", map);
                    }
                }
            });
            updateJoinButton();
            // Only a value of 1 allows recipe publishing. Otherwise the arc menu skips straight to
            // the post editor.
            canPublishRecipe = model.mCanPublishRecipe == 1;
            dataLoaded = true;
            // Hides the loading view shown in initViews, revealing the bound header.
            emptyView.setVisibility(View.GONE);
        }

    }

    /**
     * 设置顶部栏
     *
     * @param topBar 顶部栏
     */
    public void setupTopBar(SimpleTopBar topBar) {
        // The ids 2 and 5 given to the back button and the message view here must match the cases
        // in onTopBarSelected.
        messageView = new TopBarMenuView(this);
        messageView.setMessageViewResource(ForumResources.drawable.shequ_ic_personal_message);
        topBar.clearViews();
        topBar.setMiddleTuanLayoutVisible(false);
        // A transparent bar with an empty, hidden title lets the header image show through until
        // the scroll fade brings the title in.
        topBar.setBackground("#00000000");
        topBar.setMiddleTextViewVisible(false);
        topBar.setMiddleText("");
        topBar.addLeftImageButton(2, ForumResources.drawable.forum_ic_actbar_back_white, 0, ForumResources.drawable.shequ_home_btn_press_gray);
        topBar.addRightView(5, messageView, ForumResources.color.transparent);
        topBar.setTitleColorResource(ForumResources.color.white);
    }


    @Override
    public void onTopBarSelected(View view) {
        // Views with any other id are ignored.
        switch (view.getId()) {
            case 2:
                onBackPressed();
                break;
            case 5:
                //登录拦截
                if (ForumIntentHelper.ensureLoggedIn(this)) {
                    ForumIntentHelper.openMessageTab(this);
                }
                break;
        }
    }

    public void setupArcMenu() {
        final ArcMenu arcMenu = (ArcMenu) findViewById(ForumResources.id.arc_menu);
        arcMenu.getHintView().setImageResource(ForumResources.drawable.shequ_img_sent);
        arcMenu.setChildSize(DisplayUtils.dip2px(ForumPostListActivity.this, 80));
        arcMenu.setmOnStateChangedListener(new ArcMenu.OnStateChangedListener() {
            @Override
            public boolean onInterceptOpen() {
                // Without recipe permission, open the post editor directly instead of the menu
                if (!canPublishRecipe) {
                    //登录拦截
                    if (ForumIntentHelper.ensureLoggedIn(ForumPostListActivity.this)) {
                        Intent intent = new Intent(ForumPostListActivity.this, ForumEditPostActivity.class);
                        intent.putExtra("key_coming_from_list", true);
                        intent.putExtra("group_id", groupId);
                        intent.putExtra("key_coming_group_name", groupName);
                        intent.putExtra("key_coming_group_join", joined);
                        ForumIntentHelper.startIntent(ForumPostListActivity.this, intent);
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onStateChanged(boolean isOpen) {
                // The blur layer and the close icon are shown only while the menu is open. Closing
                // the menu restores the send icon.
                if (isOpen) {
                    blurLayout.setVisibility(View.VISIBLE);
                    arcMenu.getHintView().setImageResource(ForumResources.drawable.shequ_ic_tiezi_close);
                } else {
                    blurLayout.setVisibility(View.GONE);
                    arcMenu.getHintView().setImageResource(ForumResources.drawable.shequ_img_sent);
                }
            }
        });

        int arcMenuLen = arcMenuIcons.length;
        TextView[] tvList = new TextView[arcMenuLen];
        // One item is inflated per icon. Its label and click action are chosen by index: 0 is a
        // post, anything else is a recipe.
        for (int i = 0; i < arcMenuLen; i++) {
            View view = LayoutInflater.from(this).inflate(ForumResources.layout.forum_layout_arc_item, null);
            ((ImageView) view.findViewById(ForumResources.id.iv_item)).setImageResource(arcMenuIcons[i]);
            ((TextView) view.findViewById(ForumResources.id.tv_item)).setText((i == 0 ? "发帖子" : "发食谱"));
            tvList[i] = ((TextView) view.findViewById(ForumResources.id.tv_item));
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            arcMenu.addItem(view, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position == 0) {//发帖子
                        if (ForumIntentHelper.ensureLoggedIn(ForumPostListActivity.this)) {
                            Intent intent = new Intent(ForumPostListActivity.this, ForumEditPostActivity.class);
                            intent.putExtra("key_coming_from_list", true);
                            intent.putExtra("group_id", groupId);
                            intent.putExtra("key_coming_group_name", groupName);
                            intent.putExtra("key_coming_group_join", joined);
                            ForumIntentHelper.startIntent(ForumPostListActivity.this, intent);
                        }
                    } else {//发食谱
                        if (ForumIntentHelper.ensureLoggedIn(ForumPostListActivity.this)) {
                            // The recipe editor gets only the group id, without the name and join
                            // extras that the post editor receives.
                            Intent intent = new Intent(ForumPostListActivity.this, ForumRecipeEditPostActivity.class);
                            intent.putExtra("group_id", groupId);
                            ForumIntentHelper.startIntent(ForumPostListActivity.this, intent);

                            Map<String, String> map = new HashMap<>();
                            map.put("group_id", groupId);
                            analyseEvent("群组帖子列表页_发布食谱", map);
                        }
                    }
                }
            });
        }
        // An empty listener still makes the blur layer clickable, so taps on it are consumed
        // instead of reaching the list underneath.
        blurLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }


    private void joinGroup(String groupId) {
        // A new request is built only when none exists or the previous one has finished. Repeated
        // taps while one is pending are dropped.
        if (joinRequest == null || joinRequest.isFinish()) {
            joinRequest = new JoinGroupRequest(groupId);
            joinRequest.setRequestListener(joinListener);
            joinRequest.enqueue();
        }
    }

    private void quitGroup(String groupId) {
        // Same single-flight rule as joinGroup, tracked separately, so a join and a quit can both
        // be pending.
        if (quitRequest == null || quitRequest.isFinish()) {
            quitRequest = new QuitGroupRequest(groupId);
            quitRequest.setRequestListener(quitListener);
            quitRequest.enqueue();
        }
    }

    private void updateJoinButton() {
        // Joined shows a grey "已加入" with no icon or padding. Not joined shows white text with a
        // leading icon and 12 dp of left padding for it.
        if (joined) {
            joinButton.setBackgroundResource(ForumResources.drawable.drawable_joined_group_bg_white);
            joinButton.setTextColor(getResources().getColor(ForumResources.color.text_main_66));
            joinButton.setText("已加入");
            joinButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            joinButton.setPadding(0, 0, 0, 0);
        } else {
            joinButton.setBackgroundResource(ForumResources.drawable.drawable_un_join_group_bg);
            joinButton.setTextColor(getResources().getColor(ForumResources.color.white));
            joinButton.setText("加入");
            joinButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(ForumResources.drawable.shequ_ic_gz_guanzhu), null, null, null);
            joinButton.setPadding(DisplayUtils.dip2px(this, 12), 0, 0, 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupJoinStateEvent groupJoinStateEvent) {
        // State 1 marks joined and state 2 marks quit. Any other state leaves joined as it was but
        // still redraws the button. A null event is skipped.
        if (groupJoinStateEvent != null) {
            switch (groupJoinStateEvent.getState()) {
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
    public void onEventMainThread(GroupPostRefreshEvent groupPostRefreshEvent) {
        if (groupPostRefreshEvent != null) {
            // Rebroadcasts the current group id. Unlike onNewIntent, it does not check for an
            // empty id first.
            EventBus.getDefault().post(new GroupIdEvent(groupId));
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so that no event is delivered to an activity being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private class PostListPagerAdapter extends AnalyseFragmentPagerAdapter {
        /**
         * Three fixed tabs. The title order matches the tab_type values 1, 2 and 3 set in getItem.
         */
        private String[] titles = {"最新", "最热", "精华"};

        public PostListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment is built with the groupId current at creation time, so a fragment
            // created after onNewIntent gets the new id. Every tab receives the same postId.
            ForumPostListFragment fragment = new ForumPostListFragment();
            Bundle args = new Bundle();
            args.putString("group_id", groupId);
            switch (position) {
                case 0:
                    args.putInt("tab_type", 1);
                    args.putString("post_id", postId);
                    break;
                case 1:
                    args.putInt("tab_type", 2);
                    args.putString("post_id", postId);
                    break;
                case 2:
                    args.putInt("tab_type", 3);
                    args.putString("post_id", postId);
                    break;
            }
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Carries only the group id. It is posted on a new intent and on a post refresh event.
     */
    public static class GroupIdEvent {
        public String groupId;

        GroupIdEvent(String groupId) {
            this.groupId = groupId;
        }
    }
}
