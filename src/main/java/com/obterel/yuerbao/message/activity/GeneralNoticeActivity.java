/*
 * Shows a tabbed notice screen. One request fetches the tab list, unread counts and invite-button
 * data, and a ViewPager of GeneralNoticeFragment pages is then built with one page per tab.
 * readIntentArguments fills type, targetId, title and forumMode, and it must run before initHeader
 * because the header reads title and forumMode. forumMode picks the request class and whether the
 * invite button is wired at all. Unread counts live in the shared tabs list, which updateTabBadges
 * draws and clearBadge later edits.
 */
package com.obterel.yuerbao.message.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.message.R;
import com.obterel.yuerbao.message.fragment.GeneralNoticeFragment;
import com.obterel.yuerbao.message.model.GeneralNotices;
import com.obterel.yuerbao.message.model.TabItem;
import com.obterel.yuerbao.message.request.ForumNoticesRequest;
import com.obterel.yuerbao.message.request.GeneralNoticeRequest;
import com.obterel.yuerbao.message.utils.NoticeUtils;
import com.obterel.yuerbao.widget.InviteButton;
import com.valsaro.android.analyse.AnalysePagerAdapter;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.widget.EmptyView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知页
 */
@Router(bundleName = "Message", isPublic = true, value = {"yb/messages/activity", "yb/messages/forum"})
@AnalysePage(pageName = "宝宝动态/社区动态")
public class GeneralNoticeActivity extends SwipeBackActivity implements ViewPager.OnPageChangeListener {

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private InviteButton inviteButton;
    private EmptyView emptyView;

    private String title;
    // Set to 1 only when the router target is the forum route. In mode 1 inviteButton is never
    // assigned, so every use of it is guarded by forumMode == 0.
    private int forumMode = 0;//0为通知 1为社区动态
    // Tab type the screen opened on. It goes into the request, picks the tab selected first and
    // decides which page receives the already-loaded result.
    private int type;// 通知类型
    private long targetId;
    // Tabs from the last successful response. clearBadge reads them, and they stay null until a
    // load succeeds.
    private List<TabItem> tabs;
    // Once any tab gets true from NoticeUtils.checkTabShown it stays true, because getItem ORs
    // each page's result into it.
    private boolean tabShown;

    // Kept so loadNotices can tell whether a load is still running.
    private BaseApiRequest noticeRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readIntentArguments();
        setContentView(R.layout.message_activity_notice);
        initHeader();

        tabLayout = (SmartTabLayout) findViewById(R.id.tab_notice);
        viewPager = (ViewPager) findViewById(R.id.viewpager_notice);
        viewPager.addOnPageChangeListener(this);

        emptyView = (EmptyView) findViewById(R.id.ev_empty);
        // The loading state stays until onSuccess or onError replaces it.
        emptyView.showLoading();
        loadNotices();
    }

    private void initHeader() {
        findViewById(R.id.iv_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_title)).setText(title);

        // Only notice mode looks up and wires the invite button; in forum mode the field stays
        // null.
        if (forumMode == 0) {
            inviteButton = (InviteButton) findViewById(R.id.invite_button);
            inviteButton.setBackgroundResource(R.drawable.time_header_invite_btn_bg_pregnant);
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    analyse("成长动态-亲友入口");
                    // A click before data has arrived, or with an empty url, only records the
                    // analytics event.
                    if (inviteButton.buttonInfo != null
                            && !TextUtils.isEmpty(inviteButton.buttonInfo.buttonUrl)) {
                        UrlRouter.openUrl(inviteButton.buttonInfo.buttonUrl, GeneralNoticeActivity.this);
                    }
                }
            });
        }
    }

    private void readIntentArguments() {
        Bundle inBundle = getIntent().getExtras();
        if (inBundle != null) {
            // Plain string extras are tried first. A parsed result of 0 is treated as absent, and
            // the router bundle's int value is read instead, defaulting to 0.
            type = AndroidUtils.parseInt(getIntent().getStringExtra("type"));
            // For Deep Link Feature
            if (type == 0) {
                type = HBRouter.getInt(inBundle, "type", 0);
            }

            targetId = AndroidUtils.parseLong(getIntent().getStringExtra(""));
            // For Deep Link Feature
            if (targetId == 0) {
                targetId = HBRouter.getLong(inBundle, "", 0);
            }

            title = getIntent().getStringExtra("title");
            // For Deep Link Feature
            if (TextUtils.isEmpty(title)) {
                title = HBRouter.getString(inBundle, "title");
            }

            // Both routes open this activity. Only the forum route switches to forum mode; any
            // other target keeps notice mode.
            if (TextUtils.equals(getIntent().getStringExtra("router_target"), "yb/messages/forum")) {
                forumMode = 1;
            }
        }
    }

    private void loadNotices() {
        // A new request is built only when none exists or the previous one has finished, so
        // repeated retry taps cannot queue duplicate loads.
        if (noticeRequest == null || noticeRequest.isFinished()) {

            // Forum mode sends only the type. Notice mode also sends targetId and whether the tab
            // row was already shown.
            if (forumMode == 1) {
                noticeRequest = new ForumNoticesRequest(type);
            } else {
                noticeRequest = new GeneralNoticeRequest(type);
                ((GeneralNoticeRequest) noticeRequest).setTargetId(targetId);
                ((GeneralNoticeRequest) noticeRequest).setTabShown(NoticeUtils.checkTabShown(this, type, tabShown));
            }

            noticeRequest.setCallback(new ResultCallback<GeneralNotices>() {
                @Override
                public void onSuccess(GeneralNotices result) {
                    // The response can arrive after the activity is gone, and then the views are
                    // left alone.
                    if (AndroidUtils.isActivityDestroyed(GeneralNoticeActivity.this)) {
                        return;
                    }

                    InviteButton.InviteButtonData inviteButtonData = null;

                    if (result.isSuccess()) {
                        tabs = result.mTabs;
                        // A successful response with no tabs shows the no-data text instead of the
                        // pager.
                        if (CollectionUtils.isEmpty(result.mTabs)) {
                            emptyView.showEmptyText(R.string.no_data, -1);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            NoticeUtils.recordNotices(GeneralNoticeActivity.this, result, type);
                            // The adapter must be set and tabLayout bound to the pager before
                            // selectCurrentTab and updateTabBadges, because updateTabBadges reads
                            // tab views from tabLayout.
                            TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), result);
                            viewPager.setAdapter(pagerAdapter);
                            tabLayout.setViewPager(viewPager);
                            selectCurrentTab(result.mTabs);
                            updateTabBadges(result.mTabs);
                        }

                        // Invite data is built only for successful responses. After a failed
                        // response it stays null, and setData below receives null.
                        inviteButtonData = new InviteButton.InviteButtonData();
                        inviteButtonData.buttonText = "";
                        inviteButtonData.buttonNum = Integer.toString(result.mFansCount);
                        inviteButtonData.buttonImage = "http://img.example/upload/forum/1705/17/88832193175024_44x42.png";
                        inviteButtonData.buttonUrl = result.mTargetUrl;
                    } else {
                        setEmptyRetry();
                    }

                    if (forumMode == 0) {
                        inviteButton.setData(inviteButtonData);
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (AndroidUtils.isActivityDestroyed(GeneralNoticeActivity.this)) {
                        return;
                    }
                    // On a network error the invite button is also cleared, and the retry state is
                    // shown.
                    if (forumMode == 0) {
                        inviteButton.setData((InviteButton.InviteButtonData) null);
                    }
                    setEmptyRetry();
                }

                @Override
                public void onFinish() {

                }
            });
            addRequestToQueue(noticeRequest);
        }
    }

    // Shows the error state; a tap on it brings back the loading state and calls loadNotices
    // again.
    private void setEmptyRetry() {
        emptyView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyView.showLoading();
                loadNotices();
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Finds the page's fragment by the pager's switcher tag for that position and asks it to
        // refresh. A page not created yet gives null and is skipped.
        GeneralNoticeFragment fragment = (GeneralNoticeFragment) getSupportFragmentManager().findFragmentByTag(AndroidUtils.getSwitcherTag(R.id.viewpager_notice, position));
        if (fragment != null) {
            fragment.refresh();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class TabPagerAdapter extends AnalysePagerAdapter {

        private GeneralNotices notices;

        public TabPagerAdapter(FragmentManager fm, GeneralNotices notices) {
            super(fm);
            this.notices = notices;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page computes its own shown flag. Only the page whose type equals the opening
            // type receives the loaded notices; the others get null.
            TabItem tab = notices.mTabs.get(position);
            boolean tabShown = NoticeUtils.checkTabShown(GeneralNoticeActivity.this, tab.type, GeneralNoticeActivity.this.tabShown);
            GeneralNoticeActivity.this.tabShown = tabShown || GeneralNoticeActivity.this.tabShown;
            return GeneralNoticeFragment.newInstance(forumMode, tab.type, targetId, tab.type == type ? notices : null, tabShown);
        }

        @Override
        public int getCount() {
            // Zero pages when there is no result or the tab list is empty.
            return (notices == null || CollectionUtils.isEmpty(notices.mTabs)) ? 0 : notices.mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return notices.mTabs.get(position).name;
        }
    }

    /**
     * 选中与当前通知类型相同的标签
     */
    private void selectCurrentTab(ArrayList<TabItem> tabs) {
        // Selects the first tab whose type matches. If none match, the pager keeps its current
        // item.
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).type == type) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }

    private void updateTabBadges(ArrayList<TabItem> tabs) {
        for (int i = 0; i < tabs.size(); i++) {
            TabItem tab = tabs.get(i);
            View view = tabLayout.getTabAt(i);
            if (view != null) {
                TextView badge = ((TextView) view.findViewById(R.id.smart_tab_layout_custom_badge));
                // Counts above 99 are capped in the text: 42 shows "42", and 150 shows "99+". The
                // badge is hidden when the count is zero or negative.
                if (tab.unreadCount <= 99) {
                    badge.setText(Integer.toString(tab.unreadCount));
                } else {
                    badge.setText("99+");
                }
                badge.setVisibility(tab.unreadCount > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    // After a 2000 ms delay, sets the unread count of the first tab with the given type to zero
    // and hides its badge. It does nothing if no tabs have loaded yet, and a tab whose view is not
    // found only has its count cleared.
    public void clearBadge(final int tabType) {
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CollectionUtils.isEmpty(tabs)) {
                    return;
                }
                for (int i = 0; i < tabs.size(); i++) {
                    TabItem tab = tabs.get(i);
                    if (tab.type == tabType) {
                        tab.unreadCount = 0;
                        View view = tabLayout.getTabAt(i);
                        if (view != null) {
                            view.findViewById(R.id.smart_tab_layout_custom_badge).setVisibility(View.GONE);
                        }
                        break;
                    }
                }
            }
        }, 2000);
    }
}
