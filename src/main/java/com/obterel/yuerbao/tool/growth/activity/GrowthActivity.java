/*
 * Shows one baby's growth data in three swipeable tabs: record history, height curve and weight
 * curve. onCreate first resolves the baby from the "bid" extra, falling back to the current baby,
 * and titles the screen with its name. It then gives GrowthPagerAdapter the same bid, so each
 * GrowthFragment receives its tab position and that bid. The starting tab comes from the router
 * target or the "tab" extra, and it fixes routerTarget, which getRouter reports. A page-change
 * listener reports each tab switch to analyse, and onDestroy removes that listener.
 */
package com.obterel.yuerbao.tool.growth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.model.Baby;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.growth.fragment.GrowthFragment;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.analyse.AnalysePagerAdapter;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.List;

@Router(value = {"yb/tool/growth_chart_height", "yb/tool/growth_chart_weight", "yb/tool/sgtz_record"},
        bundleName = "Tool", login = true)
@AnalysePage(pageName = "成长曲线")
public class GrowthActivity extends BaseActivity {

    private ViewPager viewPager;
    // Set once in onCreate from the starting tab; later swipes do not change it, so getRouter
    // always reports the tab the screen opened on.
    private String routerTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ToolResources.LayoutRes.tool_activity_growth_chart);
        SmartTabLayout tab = (SmartTabLayout) findViewById(ToolResources.IdRes.tab_viewpager);
        viewPager = (ViewPager) findViewById(ToolResources.IdRes.viewpager);
        Baby babyInfo;
        String bid = getIntent().getStringExtra("bid");
        // An empty or missing bid means the current baby; otherwise the string is parsed as the
        // baby's long id.
        if (TextUtils.isEmpty(bid)) {
            babyInfo = BabyManager.getInstance().getCurrentBaby();
        } else {
            babyInfo = BabyManager.getInstance().findBaby(Long.valueOf(bid));
        }

        // Returning here leaves the pager without an adapter, so the screen shows only its layout
        // after the toast.
        if (babyInfo == null) {
            ToastUtils.showShortToast("数据异常");
            return;
        }

        if (TextUtils.isEmpty(babyInfo.name)) {
            setCenterTitle("宝宝身高体重");
        } else {
            setCenterTitle(String.format("%s身高体重", babyInfo.name));
        }

        // The raw bid, possibly null or empty, goes on to every fragment, not the resolved baby.
        viewPager.setAdapter(new GrowthPagerAdapter(getSupportFragmentManager(), bid));
        tab.setViewPager(viewPager);
        Intent intent = getIntent();
        // The weight route opens index 2 and the height route index 1; any other route falls back
        // to the numeric "tab" extra, e.g. "0" opens the history tab.
        if (TextUtils.equals(intent.getStringExtra("router_target"), "yb/tool/growth_chart_weight")) {
            viewPager.setCurrentItem(2);
        } else if(TextUtils.equals(intent.getStringExtra("router_target"), "yb/tool/growth_chart_height")){
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(AndroidUtils.parseInt(intent.getStringExtra("tab")));
        }

        // Reads back the real current item, because ViewPager keeps the index within 0..2; any
        // index other than 0 or 1 maps to the weight route.
        if (viewPager.getCurrentItem() == 0) {
            routerTarget = "yb/tool/sgtz_record";
        } else if (viewPager.getCurrentItem() == 1) {
            routerTarget = "yb/tool/growth_chart_height";
        } else {
            routerTarget = "yb/tool/growth_chart_weight";
        }
        mToolBar.setBackgroundResource(ToolResources.color.white);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions follow the order of tabTitles in GrowthPagerAdapter: 0 history, 1
                // height, 2 weight.
                if (position == 0) {
                    analyse("身高体重记录历史");
                } else if (position == 1) {
                    analyse("身高曲线");
                } else {
                    analyse("体重曲线");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    // Ignores segments and index; the answer depends only on the starting tab chosen in onCreate.
    @Override
    public String getRouter(List<String> segments, int index) {
        return routerTarget;
    }

    @Override
    protected void onDestroy() {
        viewPager.clearOnPageChangeListeners();
        super.onDestroy();
    }

    // Builds a new GrowthFragment for each position, passing the position and the shared bid; the
    // fragment decides what each index shows.
    public class GrowthPagerAdapter extends AnalysePagerAdapter {

        private String[] tabTitles = {"记录历史", "身高曲线", "体重曲线"};
        private String bid;

        public GrowthPagerAdapter(FragmentManager fm, String bid) {
            super(fm);
            this.bid = bid;
        }

        @Override
        public Fragment getItem(int position) {
            return GrowthFragment.newInstance(position, bid);
        }

        @Override
        public int getCount() {
            // Page count is taken from tabTitles, so adding a title adds a page whose index is
            // passed to GrowthFragment.
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

}
