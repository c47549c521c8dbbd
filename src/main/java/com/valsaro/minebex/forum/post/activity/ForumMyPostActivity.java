/*
 * Shows the user's own posts or replies in tabs. parseMode picks the mode from the router target
 * or an int extra, and the mode sets both the title and the tabs. TabPagerAdapter reads mode on
 * every call, so it must be parsed before initViews attaches the adapter.
 */
package com.valsaro.minebex.forum.post.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.AnalysePagerAdapter;
import com.valsaro.android.analyse.ViewPagerAnalyzer;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.yuerbao.fragment.ForumCommentsFragment;
import com.valsaro.minebex.forum.yuerbao.fragment.ForumPostsFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

/**
 * @Description 我的发帖/回帖
 */
@Router(bundleName = "Forum", value = {"bb/forum/my_posts", "bb/forum/my_commented_posts"}, login = true)
@AnalysePage(pageName = "我发布/回复的帖子")
public class ForumMyPostActivity extends SwipeBackActivity {
    private int mode; //0-我发布的 1-我回复的
    private SmartTabLayout tabLayout;
    private ViewPagerAnalyzer viewPager;
    private TabPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_post);
        parseMode();
        String title = "";
        if (mode == 0) {
            title = "我发布的";
        } else if (mode == 1) {
            title = "我回复的";
        }
        setCenterTitle(title);
        initViews();
    }

    private void initViews() {
        tabLayout = (SmartTabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPagerAnalyzer) findViewById(R.id.tab_viewpager);
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
    }

    // The route "bb/forum/my_posts" gives mode 0, and any other non-empty route gives 1. With no
    // route, the "key_type_posts" extra is used, defaulting to 0. A value other than 0 or 1 leaves
    // the title empty.
    private void parseMode() {
        String routeTarget = null;
        if (getIntent().getExtras() != null) {
            routeTarget = getIntent().getExtras().getString("router_target", "");
        }
        if (!TextUtils.isEmpty(routeTarget)) {
            mode = TextUtils.equals(routeTarget, "bb/forum/my_posts") ? 0 : 1;
        } else {
            mode = getIntent().getIntExtra("key_type_posts", 0);
        }
    }

    private class TabPagerAdapter extends AnalysePagerAdapter {
        /**
         * Mode 0 shows all four titles; mode 1 shows only the first three.
         */
        private String titles[] = {"帖子", "经验", "食谱", "小视频"};

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (mode == 0) {
                if (position == 3) {
                    Bundle args = new Bundle();
                    args.putInt("page_type", 4);
                    fragment = Fragment.instantiate(AndroidUtils.getAppContext(), "com.obterel.yuerbao.video.home.fragment.ShortVideoListFragment", args);
                } else {
                    fragment = ForumPostsFragment.newInstance(position + 1);
                }
            } else if (mode == 1) {
                fragment = ForumCommentsFragment.newInstance(position + 1);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Four tabs in mode 0, three otherwise; this must agree with the positions getItem
            // handles.
            return mode == 0 ? titles.length : titles.length - 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
