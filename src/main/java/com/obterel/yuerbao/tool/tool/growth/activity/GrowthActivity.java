/*
 * Hosts a three-page tabbed screen whose pages are GrowthFragment instances for positions 0, 1 and
 * 2, with tab labels from GrowthPagerAdapter. onCreate picks the starting page from the
 * router_target extra, or else from the tab extra. It then stores the route string matching that
 * page, which getRouterTarget returns. Later swipes only report a page name through trackPage, and
 * that listener is removed in onDestroy.
 */
package com.obterel.yuerbao.tool.tool.growth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.tool.growth.fragment.GrowthFragment;
import com.valsaro.android.analyse.AnalysePagerAdapter;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.utils.UiUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.List;

@PageName(value = "成长曲线")
@Router(login = true, bundleName = "Tool", value = {"yb/tool/growth_chart_height", "yb/tool/growth_chart_weight", "yb/tool/sgtz_record"})
public class GrowthActivity extends BaseActivity {
    // Route string of the page shown when the activity was created; set once in onCreate and read
    // by getRouterTarget.
    private String routeTarget;
    private ViewPager viewPager;

    // Ignores both arguments and returns the route chosen in onCreate, so it returns null if
    // called before onCreate has assigned it.
    @Override
    public String getRouterTarget(List<String> list, int i) {
        return this.routeTarget;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(ToolResources.Layout.tool_activity_growth_chart);
        setTitle("宝宝身高体重");
        SmartTabLayout smartTabLayout = (SmartTabLayout) findViewById(ToolResources.Id.tab_viewpager);
        this.viewPager = (ViewPager) findViewById(ToolResources.Id.viewpager);
        this.viewPager.setAdapter(new GrowthPagerAdapter(getSupportFragmentManager()));
        smartTabLayout.setViewPager(this.viewPager);
        Intent intent = getIntent();
        // The two chart routes map to fixed pages, weight to 2 and height to 1; any other route,
        // including the record route or a missing extra, falls through to the tab extra parsed by
        // UiUtils.parseInt.
        if (TextUtils.equals(intent.getStringExtra("router_target"), "yb/tool/growth_chart_weight")) {
            this.viewPager.setCurrentItem(2);
        } else if (TextUtils.equals(intent.getStringExtra("router_target"), "yb/tool/growth_chart_height")) {
            this.viewPager.setCurrentItem(1);
        } else {
            this.viewPager.setCurrentItem(UiUtils.parseInt(intent.getStringExtra("tab")));
        }
        // Reads the page back from the ViewPager instead of reusing the branch above, so the route
        // follows whatever page the pager actually settled on; the order 0, 1, 2 here must match
        // the titles array in GrowthPagerAdapter.
        if (this.viewPager.getCurrentItem() == 0) {
            this.routeTarget = "yb/tool/sgtz_record";
        } else if (this.viewPager.getCurrentItem() == 1) {
            this.routeTarget = "yb/tool/growth_chart_height";
        } else {
            this.routeTarget = "yb/tool/growth_chart_weight";
        }
        this.headerView.setBackgroundResource(ToolResources.Color.white);
        // Added after the initial setCurrentItem, so the starting page produces no trackPage call
        // from here; only later selections do.
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float f, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                if (i == 0) {
                    GrowthActivity.this.trackPage("身高体重记录历史");
                } else if (i == 1) {
                    GrowthActivity.this.trackPage("身高曲线");
                } else {
                    GrowthActivity.this.trackPage("体重曲线");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops the anonymous listener, which holds a reference to this activity, before the base
        // class tears the activity down.
        this.viewPager.clearOnPageChangeListeners();
        super.onDestroy();
    }

    // Creates fragments per position through GrowthFragment.newInstance, and the three-entry
    // titles array fixes both the page count and each tab label, so adding a page means adding a
    // title.
    public class GrowthPagerAdapter extends AnalysePagerAdapter {
        private String[] titles;

        public GrowthPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.titles = new String[]{"记录历史", "身高曲线", "体重曲线"};
        }

        @Override
        public Fragment createFragment(int position) {
            return GrowthFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return this.titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles[position];
        }
    }
}
