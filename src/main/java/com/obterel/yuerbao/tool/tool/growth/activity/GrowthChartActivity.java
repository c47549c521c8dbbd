/*
 * Hosts a two-page tab pager of growth charts, titled with the current baby's name. A help menu
 * item appears only for a page whose fragment has supplied a non-empty help URL. Each fragment
 * passes its URL through setHeightHelpUrl or setWeightHelpUrl, which invalidates the options menu
 * so onCreateOptionsMenu runs again. Page scrolling also invalidates the menu. The first page
 * shown comes from the "tab" extra, and the weight route overrides it with the second page.
 */
package com.obterel.yuerbao.tool.tool.growth.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.t;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.hybrid.HybridOpener;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.tool.growth.fragment.GrowthChartFragment;
import com.valsaro.android.analyse.AnalyseFragmentPagerAdapter;
import com.valsaro.android.analyse.annotation.PageTag;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.nuwa.Hack;
import com.valsaro.android.utils.CommonUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

/**
 * Registered under two routes, both requiring login; onCreate compares the route target to pick
 * the first page.
 */
@PageTag(name = "成长曲线")
@Router(bundleName = "Tool", value = {"yb/tool/growth_chart_height", "yb/tool/growth_chart_weight"}, login = true)
public class GrowthChartActivity extends BaseActivity {

    private String heightHelpUrl;
    private String weightHelpUrl;

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;

    public GrowthChartActivity() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ToolResources.layout.tool_activity_growth_chart);

        // Uses "宝宝" when the current baby's name is empty.
        String title = TextUtils.isEmpty(BabyManager.getInstance().getCurrentBaby().name) ? "宝宝" : BabyManager.getInstance().getCurrentBaby().name;
        setCenterTitle(title);

        tabLayout = (SmartTabLayout) findViewById(ToolResources.id.tab_viewpager);
        viewPager = (ViewPager) findViewById(ToolResources.id.viewpager);
        // Adapter position equals the fragment's growth type, and the menu methods rely on the
        // same order: 0 for height, 1 for weight.
        GrowthPagerAdapter adapter = new GrowthPagerAdapter(f());
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.f() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void b(int position) {

            }

            @Override
            public void a(int position) {

            }

            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
                // Fires on every scroll step, so the help item follows the page being swiped to.
                invalidateOptionsMenu();
            }
        });

        // Sets the start page from the "tab" extra, parsed with CommonUtils.parseInt; the weight
        // route check below overrides it.
        viewPager.setCurrentItem(CommonUtils.parseInt(getIntent().getStringExtra("tab")));
        if (TextUtils.equals(getIntent().getStringExtra("router_target"), "yb/tool/growth_chart_weight")) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared and rebuilt on each invalidation, so the help item appears or
        // disappears with the current page and its URL.
        menu.clear();
        boolean isVisible = (viewPager.getCurrentItem() == 0 && !TextUtils.isEmpty(heightHelpUrl))
                || (viewPager.getCurrentItem() == 1 && !TextUtils.isEmpty(weightHelpUrl));
        if (isVisible) {
            getMenuInflater().inflate(ToolResources.menu.tool_menu_help, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ToolResources.id.menu_help) {
            // Page 0 opens the height URL and page 1 the weight URL; the item counts as handled
            // even when no URL applies.
            if (viewPager.getCurrentItem() == 0 && !TextUtils.isEmpty(heightHelpUrl)) {
                HybridOpener.open(heightHelpUrl, mContext);
            } else if (viewPager.getCurrentItem() == 1 && !TextUtils.isEmpty(weightHelpUrl)) {
                HybridOpener.open(weightHelpUrl, mContext);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setHeightHelpUrl(String heightHelpUrl) {
        this.heightHelpUrl = heightHelpUrl;
        invalidateOptionsMenu();
    }

    public void setWeightHelpUrl(String weightHelpUrl) {
        this.weightHelpUrl = weightHelpUrl;
        invalidateOptionsMenu();
    }

    public class GrowthPagerAdapter extends AnalyseFragmentPagerAdapter {

        /**
         * Order must match the growth types the fragments receive.
         */
        private String titles[] = new String[]{"身高", "体重"};

        public GrowthPagerAdapter(t fm) {
            super(fm);
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public Fragment a(int position) {
            // The position is passed as the growth type, so page 0 loads the cm chart and page 1
            // the kg chart.
            return GrowthChartFragment.newInstance(position);
        }

        @Override
        public int b() {
            // Page count follows the titles array, two pages.
            return titles.length;
        }

        @Override
        public CharSequence c(int position) {
            return titles[position];
        }
    }

}
