/*
 * Base activity that reports its lifecycle to AnalyseManager and StatService, and offers event
 * helpers that tag events with this page. While the shared autoTrack flag is on, it supplies its
 * own cached AppCompatDelegate in place of the default one.
 */
package com.valsaro.android.analyse.superclass;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;

import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.analyse.PageComponent;
import com.valsaro.android.analyse.PageComponentProvider;
import com.valsaro.android.analyse.PageInfo;
import com.valsaro.android.analyse.PageInfoRegistry;
import com.valsaro.android.analyse.PageListener;
import com.valsaro.android.analyse.PageListenerProvider;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.tencent.stat.StatService;

import java.util.List;
import java.util.Map;

/**
 * 埋点的Activity
 */
public class AnalyseActivity extends AppCompatActivity implements PageComponentProvider, PageListenerProvider {
    /**
     * Static, so one setting applies to every AnalyseActivity; getDelegate reads it on each call.
     */
    private static boolean autoTrack = true;
    private AppCompatDelegate mValsaroAppCompatDelegate;

    public static void setAutoTrack(boolean track) {
        autoTrack = track;
    }

    public static boolean isAutoTrack() {
        return autoTrack;
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyseManager.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyseManager.getInstance().onPageResume(this);
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        AnalyseManager.getInstance().onPagePause(this);
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onStop() {
        AnalyseManager.getInstance().onPageCreate(this);
        super.onStop();
    }

    @Override
    public AppCompatDelegate getDelegate() {
        // Since the flag is checked on every call, turning it off after the custom delegate exists
        // makes later calls return the default delegate.
        if (autoTrack) {
            try {
                if (mValsaroAppCompatDelegate == null) {
                    mValsaroAppCompatDelegate = AppCompatDelegate.create(this, this);
                }
                return mValsaroAppCompatDelegate;
            } catch (Exception e) {
                // If creating the delegate throws, the default delegate is used, and the field
                // stays null so creation is tried again on the next call.
                return super.getDelegate();
            }
        } else {
            return super.getDelegate();
        }
    }

    /**
     * Returns null by default; a subclass can override this and getPageListener to supply its
     * components or listeners.
     */
    @Override
    public List<PageComponent> getPageComponents() {
        return null;
    }

    @Override
    public List<PageListener> getPageListener() {
        return null;
    }

    public void onTrack(View view) {
    }

    /**
     * Each overload fills in a default, first no params and then this activity as the target,
     * before handing the event to AnalyseManager.onEventWithPage.
     */
    protected void analyse(String event) {
        analyse(event, null);
    }

    protected void analyse(String event, Map params) {
        analyse(this, event, params);
    }

    protected void analyse(Object target, String event, Map params) {
        AnalyseManager.getInstance().onEventWithPage(target, event, params);
    }


    public String getPageName() {
        return AnalyseManager.getInstance().getPageName(this);
    }

    /**
     * Returns the path at position; an index outside the list throws IndexOutOfBoundsException.
     */
    public String getRouter(List<String> paths, int position) {
        return paths.get(position);
    }


    /**
     * 根据页面信息重新填充标记字段
     */
    public void reFillIdTags() {
        // Runs only for pages that AnalyseManager.isPage accepts. ann is null when the class lacks
        // @AnalysePage, and injection is skipped while the registry has no PageInfo for this
        // activity.
        if (AnalyseManager.isPage(this)) {
            AnalysePage ann = this.getClass().getAnnotation(AnalysePage.class);
            PageInfo pageInfo = PageInfoRegistry.getInstance().getPageInfo(this);
            if (pageInfo != null) {
                AnalyseManager.injectFieldParams(this, pageInfo, ann);
            }
        }
    }
}
