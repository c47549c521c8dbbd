/*
 * Hosts the search results as a tabbed ViewPager with one child page per name in the tabs
 * argument, and a SmartTabLayout strip above it. The from_source argument picks which tab opens
 * first and which child loads on creation, and the keyword argument is handed to every child.
 * After that, the latest keyword from KeywordEvent is kept in currentKeyword. The visible child is
 * told at once, and any other child receives the keyword when its page is selected. A
 * TabSwitchEvent moves the pager to a named tab.
 */
package com.obterel.yuerbao.tool.search.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.search.SearchTabs;
import com.obterel.yuerbao.tool.search.event.KeywordEvent;
import com.obterel.yuerbao.tool.search.event.TabSwitchEvent;
import com.valsaro.android.analyse.AnalysePagerAdapter;
import com.valsaro.android.analyse.ViewPagerAnalyzer;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 查找结果，包含多个tab，每个tab对应一个ListFragment
 */
@AnalysePage(pageName = "搜索结果页")
public class SearchResultFragment extends BaseFragment {
    private ViewPagerAnalyzer viewPager;
    private SmartTabLayout tabLayout;
    private String[] tabNames;
    private String fromSource;
    private String keyword;
    /**
     * Latest keyword from KeywordEvent; it is null until the first event unless restored from
     * saved state. The keyword field keeps the argument value and is only used when building child
     * pages.
     */
    private String currentKeyword;  //TODO 这里是否可以用keyword而不新建一个currentKeyword?
    private SearchResultPagerAdapter pagerAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the keyword so a recreated fragment hands pages the last search rather than
            // the original argument.
            currentKeyword = savedInstanceState.getString("current_keyword");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tool_fragment_search_result, null);
        // Must run before setupTabs, which needs tabNames and fromSource.
        readArguments();

        // With no tabs, a toast is shown and neither the pager nor the EventBus subscription is
        // set up, so the event handlers never run.
        if (CollectionUtils.isEmpty(tabNames)) {
            ToastUtils.showShortToast("tabs字段为空");
        } else {
            setupTabs(view);
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(KeywordEvent event) {
        currentKeyword = event.keyword;
        // Only the visible page reloads now; other pages catch up through refreshWithKeyword when
        // they are selected.
        Fragment fragment = viewPager.getCurrentFragment();
        if (fragment instanceof KeywordChangeListener) {
            ((KeywordChangeListener) fragment).onKeywordChanged(currentKeyword);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TabSwitchEvent event) {
        // indexOfTab maps the name to a position. Anything outside 0..count-1 is ignored, and
        // selecting the page already shown is skipped.
        int tab = SearchTabs.indexOfTab(event.tab);
        if (tab >= 0 && tab < pagerAdapter.getCount()) {
            if (tab != viewPager.getCurrentItem()) {
                viewPager.setCurrentItem(tab);
            }
        }
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        // getArguments must be non-null, and callers have to supply from_source, keyword and tabs.
        fromSource = bundle.getString("from_source");
        keyword = bundle.getString("keyword");
        tabNames = bundle.getStringArray("tabs");
    }

    private void setupTabs(View view) {
        tabLayout = (SmartTabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPagerAnalyzer) view.findViewById(R.id.tab_viewpager);
        pagerAdapter = new SearchResultPagerAdapter(getChildFragmentManager(), tabNames);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // A limit equal to the tab count keeps every created page alive, so switching back does
        // not rebuild a page and lose its loaded results.
        viewPager.setOffscreenPageLimit(tabNames.length);
        // Runs before the page-change listener is attached, so the first selection does not call
        // refreshWithKeyword. The default tab loads by itself through the needLoad flag set in
        // getItem.
        selectInitialTab();

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //刷新待选tab的数据
                Fragment fragment = viewPager.getCurrentFragment();
                // Hands the newly selected page the latest keyword, and the page decides whether
                // it differs from what it already shows.
                if (fragment instanceof PageSelectListener) {
                    ((PageSelectListener) fragment).refreshWithKeyword(currentKeyword);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //设置初始的tab
    private void selectInitialTab() {
        //如果进入查找时候点击那个tab，则选定对应的tab
        String defaultTab = SearchTabs.getDefaultTabForSource(fromSource);
        // Without a default tab for this source, the pager stays on its first page.
        if (!TextUtils.isEmpty(defaultTab)) {
            // Linear search: if the name is absent, index ends at tabNames.length and falls back
            // to 0. Example: tabs all, wiki, user with default wiki gives 1; default recipe gives
            // 3, so page 0 is used.
            int index = 0;
            for (String tabName : tabNames) {
                if (tabName.equals(defaultTab)) {
                    break;
                }
                index++;
            }

            viewPager.setCurrentItem(index < tabNames.length ? index : 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate.
        outState.putString("current_keyword", currentKeyword);
    }

    /**
     * 搜索关键词改变后，通知当前tab刷新的接口
     */
    public interface KeywordChangeListener {
        /**
         * Called on the visible page only, each time a KeywordEvent arrives.
         */
        void onKeywordChanged(String keyword);
    }

    /**
     * tab选中后，告诉tab去刷新数据的接口
     */
    public interface PageSelectListener {
        /**
         * Called with currentKeyword whenever a page is selected; the value is null before any
         * KeywordEvent or restored state.
         */
        void refreshWithKeyword(String keyword);
    }


    /**
     * SearchResultFragment的adapter,根据不同tab创建不同的ListFragment
     */
    private class SearchResultPagerAdapter extends AnalysePagerAdapter {
        private String[] tabTitles;

        public SearchResultPagerAdapter(FragmentManager fragmentManager, String[] tabTitles) {
            super(fragmentManager);
            this.tabTitles = tabTitles;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            String tabName = tabTitles[position];
            // Looked up per page so that only the page named by the source's default tab is
            // created with needLoad true.
            String defaultTab = SearchTabs.getDefaultTabForSource(fromSource);

            // Each known tab name selects its search API method. The all tab sends an empty
            // version, the other named tabs send 2, and an unknown name gets an empty Fragment.
            if ("all".equals(tabName)) {
                fragment = SearchResultListFragment.newInstance(keyword, "yuerbao.forum.integral.search", "", defaultTab.equals(tabName), tabName);
            } else if ("wiki".equals(tabName)) {
                fragment = SearchResultListFragment.newInstance(keyword, "yuerbao.tool.wiki.search", "2", defaultTab.equals(tabName), tabName);
            } else if ("question".equals(tabName)) {
                fragment = SearchResultListFragment.newInstance(keyword, "yuerbao.forum.wenda.search", "2", defaultTab.equals(tabName), tabName);
            } else if ("post".equals(tabName)) {
                fragment = SearchResultListFragment.newInstance(keyword, "yuerbao.forum.post.search", "2", defaultTab.equals(tabName), tabName);
            } else if ("recipe".equals(tabName)) {
                fragment = SearchResultListFragment.newInstance(keyword, "yuerbao.forum.recipe.search", "2", defaultTab.equals(tabName), tabName);
            } else if ("user".equals(tabName)) {
                fragment = SearchResultListFragment.newInstance(keyword, "yuerbao.user.search", "2", defaultTab.equals(tabName), tabName);
            } else {
                fragment = new Fragment();
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Zero when no titles were given.
            return tabTitles != null ? tabTitles.length : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles in the tab strip come from SearchTabs, not the raw tab names.
            return SearchTabs.getTabLabel(tabTitles[position]);
        }
    }
}
