/*
 * Hosts a tabbed pager of search result pages: it reads a source, an initial keyword and an
 * ordered array of tab keys from its arguments, builds one child page per key through the inner
 * adapter, and links the tab strip to the pager. Later keywords arrive as SearchKeywordEvent on
 * the main thread. Each is stored in currentKeyword and pushed to the visible child if it
 * implements KeywordSetter. When the user changes tab, the newly shown child gets currentKeyword
 * through KeywordChangeListener. currentKeyword survives recreation through the saved state
 * bundle, and bus registration exists only while a view built from a non-empty tab array is alive.
 */
package com.obterel.yuerbao.tool.tool.search.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.tool.search.SearchConfig2;
import com.obterel.yuerbao.tool.tool.search.event.SearchKeywordEvent;
import com.valsaro.android.analyse.AnalyseFragmentPagerAdapter;
import com.valsaro.android.analyse.ViewPagerAnalyzer;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchResultFragment extends BaseFragment {
    /**
     * Checked at the start of every method here. When it is set and PatchProxy.isSupport accepts
     * the method id, the call goes to PatchProxy and the rest of the body is skipped; the nested
     * classes repeat this guard with their own field.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private SmartTabLayout tabLayout;
    private ViewPagerAnalyzer viewPager;
    private SearchPagerAdapter pagerAdapter;

    /**
     * keyword is the one from the arguments and is only used when child pages are created.
     * currentKeyword is the latest value from an event or from saved state, and stays null on a
     * first creation until an event arrives.
     */
    private String fromSource, keyword, currentKeyword;
    private String[] tabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 4147)) {
            PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 4147);
            return;
        }

        super.onCreate(savedInstanceState);
        // Restores the value written by onSaveInstanceState, so a recreated page can still hand
        // the last searched keyword to tabs selected later.
        if (savedInstanceState != null) {
            currentKeyword = savedInstanceState.getString("current_keyword");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{inflater, container, savedInstanceState}, this, changeQuickRedirect, false, 4148)) {
            return (View) PatchProxy.accessDispatch(new Object[]{inflater, container, savedInstanceState}, this, changeQuickRedirect, false, 4148);
        }

        View v = inflater.inflate(R.layout.tool_fragment_search_result, null);
        initArguments();
        // With a null or empty tab array nothing is wired up and the fragment never registers on
        // the bus, so the returned view stays empty and keyword events do not reach it.
        if (CollectionUtils.isEmpty(tabs)) {
            ToastUtils.showToast("tabs字段为空");
        } else {
            initViews(v);
            // Registration comes after initViews so that viewPager is set before any event handler
            // reads it.
            EventBus.getDefault().register(this);
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4149)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 4149);
            return;
        }

        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SearchKeywordEvent event) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{event}, this, changeQuickRedirect, false, 4150)) {
            PatchProxy.accessDispatchVoid(new Object[]{event}, this, changeQuickRedirect, false, 4150);
            return;
        }

        // The keyword is stored before the push, because only the currently shown child is updated
        // here. Other pages receive it later through onPageSelected.
        currentKeyword = event.keyword;
        Fragment childFragment = viewPager.getCurrentFragment();
        if (childFragment instanceof KeywordSetter) {
            ((KeywordSetter) childFragment).setKeyword(currentKeyword);
        }
    }

    private void initArguments() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4151)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 4151);
            return;
        }

        // The order of the tabs array decides page order, and the same array is passed to the
        // adapter and used by selectTabForSource.
        Bundle bundle = getArguments();
        fromSource = bundle.getString("from_source");
        keyword = bundle.getString("keyword");
        tabs = bundle.getStringArray("tabs");
    }

    private void initViews(View view) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 4152)) {
            PatchProxy.accessDispatchVoid(new Object[]{view}, this, changeQuickRedirect, false, 4152);
            return;
        }

        tabLayout = ((SmartTabLayout) view.findViewById(R.id.tabs));
        viewPager = ((ViewPagerAnalyzer) view.findViewById(R.id.tab_viewpager));

        pagerAdapter = new SearchPagerAdapter(getChildFragmentManager(), tabs);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // An offscreen limit equal to the tab count keeps every page alive once created. With
        // three tabs, all three fragments stay in memory, so switching tabs never recreates a page
        // or loses its list.
        viewPager.setOffscreenPageLimit(tabs.length); //预加载
        // This must follow setAdapter, since setCurrentItem needs the adapter's pages to exist.
        selectTabForSource();

        // Registered on the tab strip, which passes the pager's page changes on to this listener.
        // Only page selection is acted on.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 4144)) {
                    PatchProxy.accessDispatchVoid(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 4144);
                    return;
                }

                // Hands the newly shown page the latest keyword. Whether it reloads is up to the
                // child; the knowledge page reloads only when the keyword differs from its own.
                Fragment fragment = viewPager.getCurrentFragment();
                if (fragment instanceof KeywordChangeListener) {
                    ((KeywordChangeListener) fragment).onKeywordChanged(currentKeyword);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void selectTabForSource() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4153)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 4153);
            return;
        }

        // The lookup turns the source into a tab key. An empty result leaves the pager on its
        // default first page.
        String source = SearchConfig2.getTabForSource(fromSource);
        if (!TextUtils.isEmpty(source)) { //search_source对应一个搜索tab
            // index stops at the first matching key; with no match it ends at tabs.length and
            // falls back to page 0. For example, with tabs {"wiki","post","user"}, source "post"
            // selects page 1, while "recipe" reaches 3 and selects page 0.
            int index = 0;
            for (String tab : tabs) {
                if (tab.equals(source)) {
                    break;
                }
                index++;
            }
            viewPager.setCurrentItem(index < tabs.length ? index : 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{outState}, this, changeQuickRedirect, false, 4154)) {
            PatchProxy.accessDispatchVoid(new Object[]{outState}, this, changeQuickRedirect, false, 4154);
            return;
        }

        super.onSaveInstanceState(outState);
        // Only currentKeyword is saved. The source, keyword and tabs come back from the fragment
        // arguments.
        outState.putString("current_keyword", currentKeyword);
    }

    /**
     * This is a non-static inner class, so createFragment reads the outer fromSource and keyword
     * fields directly.
     */
    private class SearchPagerAdapter extends AnalyseFragmentPagerAdapter {
        public static ChangeQuickRedirect changeQuickRedirect;

        private String[] tabs;

        public SearchPagerAdapter(FragmentManager fm, String[] tabs) {
            super(fm);
            this.tabs = tabs;
        }

        @Override
        public Fragment createFragment(int position) {
            if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 4145)) {
                return (Fragment) PatchProxy.accessDispatch(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 4145);
            }

            Fragment fragment;
            // Each child is built with the initial keyword from the arguments, not currentKeyword;
            // newer keywords reach children only through the two interfaces.
            String tab = tabs[position];
            if ("wiki".equals(tab)) {
                fragment = SearchResultKnowledgeFragment.newInstance(fromSource, keyword);
            } else if ("wiki_comment".equals(tab)) {
                fragment = SearchResultExpFragment.newInstance(fromSource, keyword);
            } else if ("post".equals(tab)) {
                fragment = SearchResultPostFragment.newInstance(fromSource, keyword);
            } else if ("recipe".equals(tab)) {
                fragment = SearchResultRecipeFragment.newInstance(fromSource, keyword);
            } else if ("user".equals(tab)) {
                fragment = SearchResultUserFragment.newInstance(keyword);
            } else {
                // An unrecognised key still gets an empty Fragment, so getCount, titles and pages
                // stay aligned with the tabs array.
                fragment = new Fragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabs != null ? tabs.length : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 4146)) {
                return (CharSequence) PatchProxy.accessDispatch(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 4146);
            }

            // The title text comes from SearchConfig2 for the same key that chose the page, so
            // label and content match per position.
            return SearchConfig2.getTabTitle(tabs[position]);
        }
    }

    /**
     * Implemented by child pages that should load for a keyword pushed by a search event while
     * they are visible.
     */
    public interface KeywordSetter {
        void setKeyword(String keyword);
    }


    /**
     * Implemented by child pages that should receive currentKeyword when the user selects their
     * tab.
     */
    public interface KeywordChangeListener {
        void onKeywordChanged(String keyword);
    }
}
