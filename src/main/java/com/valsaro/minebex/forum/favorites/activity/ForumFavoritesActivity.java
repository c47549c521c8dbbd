/*
 * Shows the user's forum favorites as four swipeable tabs, each a ForumFavoritesFragment for one
 * numbered type, with a tab strip bound to the pager. The route requires login. Each time the
 * activity resumes, it finds the fragment on the current tab by its FragmentManager tag and asks
 * it to refresh, so changes made elsewhere appear when the user returns.
 */
package com.valsaro.minebex.forum.favorites.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.AnalysePagerAdapter;
import com.valsaro.android.analyse.ViewPagerAnalyzer;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.favorites.fragment.ForumFavoritesFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

@Router(bundleName = "Forum", value = {"bb/forum/favorite"}, login = true)
@AnalysePage(pageName = "社区收藏夹")
public class ForumFavoritesActivity extends SwipeBackActivity {

    private ViewPagerAnalyzer viewPager;
    private SmartTabLayout tabLayout;

    private FavoritesPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_favorites);
        setCenterTitle(R.string.favorites);

        initViews();
    }

    private void initViews() {

        tabLayout = (SmartTabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPagerAnalyzer) findViewById(R.id.tab_viewpager);

        pagerAdapter = new FavoritesPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The tab strip takes its titles from the pager's adapter, so it is bound after
        // setAdapter.
        tabLayout.setViewPager(viewPager);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume no page fragment may exist yet. The instanceof check also skips a
        // null lookup.
        Fragment curFragment = getCurrentFragment();
        if (curFragment instanceof ForumFavoritesFragment) {
            ForumFavoritesFragment fragment = (ForumFavoritesFragment) curFragment;
            fragment.refresh();
        }
    }

    private Fragment getCurrentFragment() {
        final int currentItem = viewPager.getCurrentItem();
        // Looks up the page fragment by a tag built from the pager id and the current index. If no
        // fragment has that tag, null comes back and onResume skips the refresh.
        return getSupportFragmentManager().findFragmentByTag(AndroidUtils.getSwitcherTag(R.id.tab_viewpager, currentItem));
    }

    private class FavoritesPagerAdapter extends AnalysePagerAdapter {

        /**
         * Its length sets the page count, and each index maps to its tab title.
         */
        private String[] titles = {"帖子", "知识", "经验", "食谱"};

        private FavoritesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Fragment types start at 1: tab 0 asks for type 1, and the fourth tab asks for type
            // 4.
            return ForumFavoritesFragment.newInstance(position + 1);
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
}
