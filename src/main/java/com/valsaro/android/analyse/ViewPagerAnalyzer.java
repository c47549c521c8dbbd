/*
 * Reports a ViewPager's tab changes to AnalyseAgent while still forwarding page-change callbacks
 * to a caller's listener. Each report is an end for the previous tab followed by a start for the
 * new one. reportPageTagStart builds a map with the tab, start time and source fields, sends
 * page_tab_start and keeps the map; the next reportPageTagEnd adds the elapsed tp to that map and
 * sends it as page_tab_end. Reports happen on onPageSelected and, unless
 * setThisViewPageAdapterBeforePageReady(true) was called first, on setAdapter for position 0. The
 * new tab's title also goes into the static sTab and into the current PageInfo's extraParams, so
 * later AnalyseManager events carry it.
 */
package com.valsaro.android.analyse;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.minebex.common.analyse.AnalyseAgent;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.widget.FixedViewPager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 替代viewPager，统计每个tab，不影响原viewPager的逻辑
 */
public class ViewPagerAnalyzer extends FixedViewPager {
    private int mLastIndex = 0;

    /** 最后一个落地页的tab */
    public static String sTab;

    private boolean disableAnalyseTab = false;

    private Handler mHandler = new Handler();

    private OnPageChangeListener onPageChangeListener;

    private Map mAdditionalMap;

    /**
     * When true, setAdapter skips the position 0 report; it must be set before setAdapter to take
     * effect.
     */
    private boolean isThisViewPageAdapterBeforePageReady;

    {
        setTag("view_Pager");
    }


    public ViewPagerAnalyzer(Context context) {
        super(context);
        super.setOnPageChangeListener(internalListener);
    }

    public ViewPagerAnalyzer(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPageChangeListener(internalListener);
    }

    public void setAdditionMap(Map additionMap) {
        mAdditionalMap = additionMap;
    }

    public void setThisViewPageAdapterBeforePageReady(boolean tab){
        isThisViewPageAdapterBeforePageReady = tab;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if(!isThisViewPageAdapterBeforePageReady){
            analyseTab(0);
        }
    }

    /**
     *若单独有用到统计，调用该方法去掉统计
     *默认false 为生效
     */
    public void disableAnalyseTab(boolean isDisable) {
        disableAnalyseTab = isDisable;
    }

    /**
     * 不需要外部调用。
     */
    private ViewPager.OnPageChangeListener internalListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (onPageChangeListener != null)
                onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            if (onPageChangeListener != null)
                onPageChangeListener.onPageSelected(position);
            if (getAdapter() != null) {
                analyseTab(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (onPageChangeListener != null)
                onPageChangeListener.onPageScrollStateChanged(state);
        }
    };

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Keeps the caller's listener and installs internalListener in its place. internalListener
        // is also installed at construction; a null listener only stops
        // forwarding.
        onPageChangeListener = listener;
        super.setOnPageChangeListener(internalListener);
    }

    public void setPageBelong(Object page){
        pageBelong = page;
    }

    private Object pageBelong;

    /**
     * The end goes before the start because the start replaces mLastIndexMap, which the end needs.
     * Exceptions are printed rather than thrown to the pager's caller, and disableAnalyseTab(true)
     * skips both calls.
     */
    private void analyseTab(int position){
        if(!disableAnalyseTab){
            try{
                reportPageTagEnd(position,null);
                reportPageTagStart(position,null);
            }catch (Exception ignore){
                ThrowableExtension.printStackTrace(ignore);
            }
        }
    }

    /**
     * Looks up without creating: it passes false, so a FragmentPagerAdapter page that has not been
     * added yet gives null.
     */
    public Fragment getCurrentFragment() {
        return getFragment(getCurrentItem(), false);
    }

    /**
     * Returns null on any failure or for other adapter types. For FragmentPagerAdapter it reads
     * the FragmentManager from the field "mFragmentManager" and looks up the adapter's tag. For
     * FragmentStatePagerAdapter, instantiateItem returns the existing fragment or creates one.
     */
    private Fragment getFragment(int position, boolean requireNotNull) {
        try {
            PagerAdapter adapter = getAdapter();
            if (adapter != null) {
                Fragment fragment = null;
                if (adapter instanceof FragmentPagerAdapter) {
                    Field field = FragmentPagerAdapter.class.getDeclaredField("mFragmentManager");
                    field.setAccessible(true);
                    FragmentManager manager = (FragmentManager) field.get(adapter);
                    if (manager != null) {
                        // Builds the tag that FragmentPagerAdapter gives its fragments; for
                        // example, view id 7 and position 2 give android:switcher:7:2. It matches
                        // only while getItemId returns the position, which is its default.
                        String tag = makeFragmentName(getId(), position);
                        fragment = manager.findFragmentByTag(tag);
                    }

                } else if (adapter instanceof FragmentStatePagerAdapter) {
                    fragment = (Fragment) adapter.instantiateItem(this, position);
                }
                // With requireNotNull, a FragmentPagerAdapter miss falls back to getItem;
                // reportPageTagStart uses the result only to decide whether to report.
                if (requireNotNull && fragment == null) {
                    if(adapter instanceof FragmentPagerAdapter){
                        fragment = ((FragmentPagerAdapter)adapter).getItem(position);
                    }
                }
                return fragment;
            }
        } catch (Exception ignore) {
            // ignore
        }
        return null;
    }

    private String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * The retry goes through mHandler, created with the view on the thread that built it, and the
     * frame that overflowed is not drawn.
     */
    @Override
    public void draw(Canvas canvas) {
        try {
            // 修复 java.lang.StackOverflowError，稍后重绘
            super.draw(canvas);
        } catch (StackOverflowError e) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            }, 5L);
        }
    }

    /**
     * Returns without sending when no fragment exists at the position. pageInfo is null when
     * called from analyseTab, so the tab lands in PageTracker's current page, and String.valueOf
     * turns a null title into "null". router and source_kv are added only when the current page is
     * a root.
     */
    protected void reportPageTagStart(int position, PageInfo pageInfo) {

        Map page = new HashMap();
        Fragment frg = getFragment(position, true);
        if (frg != null) {
            String curTab = String.valueOf(getAdapter().getPageTitle(position));
            page.put("tab", curTab);

            // 统计为sTab赋值
            sTab = curTab;

            if(pageInfo == null){
                pageInfo = PageTracker.getInstance().getCurrentPage();
            }
            if(pageInfo != null){
                pageInfo.extraParams.put("tab",curTab);
            }
        } else {
            return;
        }

        page.put("start_timestamp", System.currentTimeMillis());
        // 来源参数，通过页面起始事件获得pageName属性和构造属性
        PageInfo currentPage = PageTracker.getInstance().getCurrentPage();
        if(currentPage != null && currentPage.isRoot()){
            page.put("router", currentPage.router);
            AnalyseManager.putSourceParams(PageTracker.getInstance().getPreviousPage(currentPage), page);
        }
        // source_tab is the tab of the previous start event and is absent on the first report.
        if (mLastIndexMap != null) {
            page.put("source_tab", mLastIndexMap.get("tab"));
        }
        // Added last, so keys in the additional map overwrite tab, router and the other fields.
        if (mAdditionalMap != null) {
            page.putAll(mAdditionalMap);
        }

        // AnalyseAgent is not null-checked here; a null instance throws, and analyseTab prints the
        // exception.
        AnalyseAgent.peekInstance().trackEvent("page_tab_start", page);

        mLastIndexMap = (HashMap<String, Object>) page;
        mLastIndex = position;
    }

    /**
     * Skips when no start has been sent or when the last position is outside the adapter's count.
     * Example: a start_timestamp of 10000 and a current time of 13500 give tp 3500; the map sent
     * still carries every start field.
     */
    protected void reportPageTagEnd(int position, PageInfo pageInfo) {
        if (mLastIndex < 0 || mLastIndex >= getAdapter().getCount() || mLastIndexMap == null)
            return;
        mLastIndexMap.put("tp", System.currentTimeMillis() - (Long) mLastIndexMap.get("start_timestamp"));
        AnalyseAgent.peekInstance().trackEvent("page_tab_end", mLastIndexMap);
    }

    private HashMap<String, Object> mLastIndexMap;
}
