/*
 * Hosts one lazily created fragment per bottom-bar tab and shows only the selected one, hiding the
 * others instead of replacing them so each keeps its state. onTabSelected is the only method here
 * that adds, shows or hides tab fragments and sets currentTab. handleIntent maps the launching
 * route to a tab through the bar's setCheckPos and opens any jump URL. A publish route is stored
 * in pendingPublish and acted on in onResume. Badge, theme and baby-list events reach it through
 * EventBus while it is registered, from onCreate to onDestroy.
 */
package com.obterel.yuerbao.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.badge.BadgeManager;
import com.obterel.yuerbao.badge.BadgeMessage;
import com.obterel.yuerbao.event.CodeEvent;
import com.obterel.yuerbao.event.IndexEvent;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.main.R;
import com.obterel.yuerbao.main.fragment.MineFragment;
import com.obterel.yuerbao.main.utils.SessionUtils;
import com.obterel.yuerbao.main.widget.bottombar.BottomBarView;
import com.obterel.yuerbao.main.widget.bottombar.TabItem;
import com.obterel.yuerbao.message.fragment.MessageCenterFragment;
import com.obterel.yuerbao.theme.BottomBarTheme;
import com.obterel.yuerbao.theme.ThemeChangedEvent;
import com.obterel.yuerbao.theme.ThemeManager;
import com.obterel.yuerbao.time.baby.fragment.BabyListFragment;
import com.obterel.yuerbao.time.home.fragment.TimeHomeFragment;
import com.obterel.yuerbao.video.home.event.ShowPublishDialogEvent;
import com.obterel.yuerbao.video.home.fragment.ShortVideoHomeFragment;
import com.valsaro.android.action.ActionSender;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.minebex.forum.home.fragment.ForumHomeFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The tabbed home: time, short video, message, forum and mine, switched by the bottom bar. A route
 * picks its tab through "router_target"; the two publish routes also open that tab's publish menu.
 * A "jump_extra" URL (passed on from splash, intro or login) is opened on top of it.
 */
@Router(bundleName = "Main", login = true, value = {"bb/forum/home", "yb/main/message", "yb/main/mine",
        "yb/video/home", "yb/tool/index", "yb/tool/publish", "yb/shortvideo/publish"})
public class HomeActivity extends BaseActivity implements BottomBarView.OnTabClickListener {
    // Tab indexes. They match the positions in TAB_ROUTES, TAB_TITLES and fragments, and in the
    // bar's tabs, which onCreate adds in this order.
    private static final int TAB_TIME = 0;
    private static final int TAB_VIDEO = 1;
    private static final int TAB_MESSAGE = 2;
    private static final int TAB_FORUM = 3;
    private static final int TAB_MINE = 4;

    // Route of each tab, by tab index; also the fragments' "analyse_target".
    private static final String[] TAB_ROUTES = {"yb/tool/index", "yb/video/home", "yb/main/message",
            "bb/forum/home", "yb/main/mine"};
    // Title of each tab, indexed like TAB_ROUTES.
    private static final int[] TAB_TITLES = {R.string.main_tab_time, R.string.main_tab_video,
            R.string.main_tab_message, R.string.main_tab_forum, R.string.main_tab_mine};

    private BottomBarView bottomBar;
    // One slot per tab. A slot is null until that tab is first selected, or until onCreate finds
    // its restored fragment.
    private final Fragment[] fragments = new Fragment[TAB_ROUTES.length];
    // Stays -1 until the first onTabSelected, so that call has nothing to hide. The IndexEvent
    // posted by handleIntent carries whatever value it holds at that moment.
    private int currentTab = -1;
    // Tag of the baby list, which is laid over the whole window; the lookup by tag keeps it from
    // being added twice.
    private static final String BABY_LIST = "baby_list";
    // The publish route waiting for its tab to be resumed.
    private String pendingPublish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_home);
        bottomBar = (BottomBarView) findViewById(R.id.bottom_bar);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the tab fragments under their route tags.
        // They are picked up into fragments and all hidden, so the next selection shows just one
        // instead of stacking them.
        FragmentTransaction restored = fm.beginTransaction();
        for (int i = 0; i < TAB_ROUTES.length; i++) {
            fragments[i] = fm.findFragmentByTag(TAB_ROUTES[i]);
            if (fragments[i] != null) {
                restored.hide(fragments[i]);
            }
        }
        restored.commitAllowingStateLoss();
        for (int i = 0; i < TAB_ROUTES.length; i++) {
            TabItem tab = new TabItem();
            tab.title = getString(TAB_TITLES[i]);
            // Every tab uses the same two animation files: selected first, then normal.
            tab.lottieFiles = new String[]{"home_tab/tab_selected.json", "home_tab/tab_normal.json"};
            bottomBar.tabs.add(tab);
        }
        // rebuildTabs selects tab 0 and reports it to the listener, so the listener comes first.
        bottomBar.setOnTabClickListener(this);
        bottomBar.rebuildTabs();
        applyBottomBarTheme();

        // Stays registered until onDestroy, so badge, theme and baby-list events are handled even
        // while the activity is in the background.
        EventBus.getDefault().register(this);
        SessionUtils.startImService();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so onResume's getIntent reads the "items" of this newer
        // intent, not those of the one that started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BadgeManager.schedulePoll();
        // Deferred to onResume so the publish step comes after the tab switch in handleIntent. The
        // route is cleared before use, so each publish route fires only once.
        if (pendingPublish != null) {
            String route = pendingPublish;
            pendingPublish = null;
            if (TextUtils.equals("yb/tool/publish", route)) {
                String items = getIntent().getStringExtra("items");
                ActionSender.send("action://time_publish_moment" + (TextUtils.isEmpty(items) ? "" : "?items=" + items));
            } else {
                EventBus.getDefault().post(new ShowPublishDialogEvent());
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void handleIntent(Intent intent) {
        String route = intent.getStringExtra("router_target");
        // Both publish routes select their tab now and leave the publish step to onResume.
        if (TextUtils.equals("yb/tool/publish", route)) {
            bottomBar.setCheckPos(TAB_TIME);
            pendingPublish = route;
        } else if (TextUtils.equals("yb/shortvideo/publish", route)) {
            bottomBar.setCheckPos(TAB_VIDEO);
            pendingPublish = route;
        } else {
            // Any other route selects the tab with an equal route; for example, "yb/main/message"
            // selects index 2. A null or unknown route leaves the selection as it is.
            for (int i = 0; i < TAB_ROUTES.length; i++) {
                if (TextUtils.equals(TAB_ROUTES[i], route)) {
                    bottomBar.setCheckPos(i);
                }
            }
        }
        // Tells the shown tab that the intent changed (the forum tab re-reads its "tab").
        EventBus.getDefault().post(new IndexEvent(currentTab));

        String jumpExtra = intent.getStringExtra("jump_extra");
        // Removed so the same intent object cannot open the URL a second time if it is handled
        // again.
        intent.removeExtra("jump_extra");
        if (!TextUtils.isEmpty(jumpExtra)) {
            UrlRouter.openUrl(jumpExtra, this);
        }
    }

    @Override
    public void onTabSelected(int position) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Hides the previous tab; skipped on the very first selection, when currentTab is -1.
        if (currentTab >= 0 && fragments[currentTab] != null) {
            transaction.hide(fragments[currentTab]);
        }
        // Created on first use, with its route as "analyse_target". It is added under its route as
        // tag, the tag onCreate looks up after recreation.
        if (fragments[position] == null) {
            fragments[position] = createTab(position);
            Bundle args = new Bundle();
            args.putString("analyse_target", TAB_ROUTES[position]);
            fragments[position].setArguments(args);
            transaction.add(R.id.fragment_container, fragments[position], TAB_ROUTES[position]);
        } else {
            transaction.show(fragments[position]);
        }
        // Allowing state loss means a switch made after onSaveInstanceState does not throw, but
        // that switch may be missing after recreation.
        transaction.commitAllowingStateLoss();
        currentTab = position;
    }

    @Override
    public void onTabReselected(int position) {
    }

    // Any index other than 0 to 3 yields MineFragment.
    private Fragment createTab(int position) {
        switch (position) {
            case TAB_TIME:
                return new TimeHomeFragment();
            case TAB_VIDEO:
                return new ShortVideoHomeFragment();
            case TAB_MESSAGE:
                return new MessageCenterFragment();
            case TAB_FORUM:
                return new ForumHomeFragment();
            default:
                return new MineFragment();
        }
    }

    public int getCurrentTabIndex() {
        return currentTab;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BadgeMessage event) {
        // The message tab's badge is re-read from BadgeManager's total on every BadgeMessage; the
        // event's own contents are not used.
        bottomBar.setBadgeCount(TAB_MESSAGE, BadgeManager.getTotalCount());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ThemeChangedEvent event) {
        applyBottomBarTheme();
    }

    // The time home's baby switch (code 0) opens the baby list over the page; the list closes it (code 1).
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CodeEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment babyList = fm.findFragmentByTag(BABY_LIST);
        // Code 0 adds the list only if none is shown, and code 1 removes it only if one is, so
        // repeated events change nothing; other codes are ignored. It is added to
        // android.R.id.content, so it also covers the bottom bar.
        if (event.code == 0 && babyList == null) {
            fm.beginTransaction().add(android.R.id.content, new BabyListFragment(), BABY_LIST).commitAllowingStateLoss();
        } else if (event.code == 1 && babyList != null) {
            fm.beginTransaction().remove(babyList).commitAllowingStateLoss();
        }
    }

    // A loaded theme draws the bar and the time, message, forum and mine tabs with its own images.
    private void applyBottomBarTheme() {
        BottomBarTheme theme = ThemeManager.getInstance().getBottomBarTheme();
        // With no theme or an invalid one, the bar keeps its current look; images from an earlier
        // theme are not reset.
        if (theme == null || !theme.isValid()) {
            return;
        }
        bottomBar.setBackground(theme.backgroundDrawable);
        // The video tab keeps its default icon. refreshTabs is needed to redraw the tabs after
        // their icons change.
        bottomBar.tabs.get(TAB_TIME).icon = theme.momentTab.stateDrawable;
        bottomBar.tabs.get(TAB_MESSAGE).icon = theme.messageTab.stateDrawable;
        bottomBar.tabs.get(TAB_FORUM).icon = theme.forumTab.stateDrawable;
        bottomBar.tabs.get(TAB_MINE).icon = theme.mineTab.stateDrawable;
        bottomBar.refreshTabs();
    }
}
