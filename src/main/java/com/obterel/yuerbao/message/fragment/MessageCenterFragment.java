package com.obterel.yuerbao.message.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.badge.BadgeManager;
import com.obterel.yuerbao.badge.BadgeMessage;
import com.obterel.yuerbao.message.res.MessageIds;
import com.obterel.yuerbao.message.res.MessageLayouts;
import com.obterel.yuerbao.message.res.MessageStrings;
import com.valsaro.android.analyse.AnalysePagerAdapter;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.VersionUtils;
import com.valsaro.im.xmppsdk.db.ConversationDao;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@AnalysePage(value = "消息中心")
public class MessageCenterFragment extends BaseFragment {
    private TextView unreadBadgeView;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(MessageLayouts.message_fragment_message_center, container, false);
        // With a translucent status bar the content is pushed below it; the root must sit in a
        // FrameLayout for this cast.
        if (VersionUtils.isTranslucentStatusSupported()) {
            ((FrameLayout.LayoutParams) root.getLayoutParams()).topMargin = ScreenUtils.getStatusBarHeight(getActivity());
        }

        // Seeds the local unread count from the chat database before the badge fetch below.
        BadgeManager.setLocalMessageCount(ConversationDao.getInstant(getContext()).countAllUnreadCount());

        final SmartTabLayout tabLayout = (SmartTabLayout) root.findViewById(MessageIds.tab_viewpager);
        viewPager = (ViewPager) root.findViewById(MessageIds.viewpager);
        MessageTabAdapter adapter = new MessageTabAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tab changes are handled through the tab layout's listener; position 1 is the chat tab.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    analyse("消息-聊天");
                }
                // Re-evaluated on every switch because the chat badge hides while the chat tab is
                // open.
                updateChatUnreadBadge();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Each of the two tabs gets 14dp on its inner side, giving a 28dp gap between them; the
        // loop bound matches the two titles.
        int leftPadding = AndroidUtils.dp2px(14.0F);
        for (int i = 0; i < 2; i++) {
            TextView tabView = (TextView) tabLayout.getTabAt(i);
            if (i == 0) {
                ((LinearLayout.LayoutParams) tabView.getLayoutParams()).rightMargin = leftPadding;
            } else {
                ((LinearLayout.LayoutParams) tabView.getLayoutParams()).leftMargin = leftPadding;
            }
        }

        unreadBadgeView = (TextView) root.findViewById(MessageIds.tv_message_chat_unread);
        EventBus.getDefault().register(this);
        // The listener is registered first, so a BadgeMessage that this fetch posts can reach
        // onEventMainThread.
        BadgeManager.fetchBadgeCount();
        return root;
    }

    /**
     * Hidden on the chat tab; elsewhere the count shows only when above 0, and anything over 99
     * (say 150) shows the max string instead.
     */
    private void updateChatUnreadBadge() {
        if (viewPager.getCurrentItem() == 1) {
            unreadBadgeView.setVisibility(View.GONE);
        } else {
            if (BadgeManager.getImAndLocalCount() > 0) {
                unreadBadgeView.setVisibility(View.VISIBLE);
                if (BadgeManager.getImAndLocalCount() > 99) {
                    unreadBadgeView.setText(MessageStrings.max_message_count_str);
                } else {
                    unreadBadgeView.setText(String.valueOf(BadgeManager.getImAndLocalCount()));
                }
            } else {
                unreadBadgeView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        cancelNotifications();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // getView() is null before onCreateView, when there are no views to update.
        if (getView() != null && !hidden) {
            cancelNotifications();
            BadgeManager.fetchBadgeCount();
        }
    }

    private class MessageTabAdapter extends AnalysePagerAdapter {

        private String[] titles;

        public MessageTabAdapter(FragmentManager fm) {
            super(fm);
            titles = new String[]{"通知", "聊天"};
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is notices and 1 is chat, in the same order as titles.
            return position == 0 ? new NewMessageFragment() : new ChatConversationFragment();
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BadgeMessage event) {
        updateChatUnreadBadge();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //清除消息相关的系统通知
    private void cancelNotifications() {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getContext());
        // Cancels every notification id from 10010 to 10111 inclusive, 102 ids.
        for (int i = 10010; i <= 10111; i++) {
            notificationManagerCompat.cancel(i);
        }
    }
}
