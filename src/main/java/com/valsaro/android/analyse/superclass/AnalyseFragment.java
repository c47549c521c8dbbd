/*
 * Base fragment that works out when it is really on screen and tells AnalyseManager.
 * setUserVisibleHint, onHiddenChanged, onResume and onPause move visibleState between visible and
 * not visible. setTracking reports only when the tracking flag actually flips. Tracking starts
 * only when the fragment is visible and its view exists, so visibility that arrives before
 * onViewCreated waits for the view. Hiding or showing a fragment passes the change down to its
 * qualifying child AnalyseFragments.
 */
package com.valsaro.android.analyse.superclass;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.analyse.PageComponent;
import com.valsaro.android.analyse.PageComponentProvider;
import com.valsaro.android.analyse.PageListener;
import com.valsaro.android.analyse.PageListenerProvider;

import java.util.List;
import java.util.Map;

/**
 * 埋点的 fragment
 */
public class AnalyseFragment extends Fragment implements PageComponentProvider, PageListenerProvider {
    private String pageName;
    /**
     * 标记fragment是否真的在交互状态
     */
    private boolean tracking;

    /**
     * True from onViewCreated until onDestroyView; resumeTracking starts tracking only while this
     * is set.
     */
    private boolean viewCreated;

    /* -1: 初始状态, 0: 不可见, 1: 可见 */
    private int visibleState = -1;

    /**
     * The early return makes a second pause in a row do nothing; resumeTracking guards the same
     * way.
     */
    private void pauseTracking() {
        if (visibleState == 0) {
            return;
        }
        visibleState = 0;
        setTracking(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        // A new view starts tracking only if the fragment is already in the visible state.
        if (visibleState == 1) {
            setTracking(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tracking isn't stopped here; only the view flag is cleared.
        viewCreated = false;
    }

    /**
     * The fragment is marked visible even without a view, so onViewCreated can start tracking
     * later.
     */
    private void resumeTracking() {
        if (visibleState == 1) {
            return;
        }
        visibleState = 1;
        if (viewCreated) {
            setTracking(true);
        }
    }

    private void setTracking(boolean isTracking) {

        // A pause reports onPagePause and then attachFragmentPage; a resume reports
        // onFragmentResumed and then onPageResume. Passing the current value again reports
        // nothing.
        if (tracking && !isTracking) {
            AnalyseManager.getInstance().onPagePause(this);
            AnalyseManager.getInstance().attachFragmentPage(this);
        } else if (!tracking && isTracking) {
            AnalyseManager.getInstance().onFragmentResumed(this);
            AnalyseManager.getInstance().onPageResume(this);
        }
        tracking = isTracking;
    }

    /**
     * 上一次 setUserVisibleHint 传入的值
     */
    private boolean userVisible = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        // The hint is compared with the previous one, which starts false: the first true call
        // resumes, a first false call does nothing, and repeated values are ignored.
        if (!isVisibleToUser && userVisible) {
            pauseTracking();
        } else if (isVisibleToUser && !userVisible) {
            resumeTracking();
        }
        userVisible = isVisibleToUser;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            pauseTracking();
            if (getChildFragmentManager() != null && getChildFragmentManager().getFragments() != null) {
                List<Fragment> childFragments = getChildFragmentManager().getFragments();
                for (int i = 0; i < childFragments.size(); i++) {
                    Fragment fragment = childFragments.get(i);
                    // Only non-null children that are AnalyseFragments, are visible and have a
                    // true user hint follow the parent.
                    if (fragment != null && fragment.getUserVisibleHint() && fragment.isVisible() &&
                            fragment instanceof AnalyseFragment) {
                        ((AnalyseFragment) fragment).pauseTracking();
                    }
                }
            }
        } else {
            resumeTracking();
            if (getChildFragmentManager() != null && getChildFragmentManager().getFragments() != null) {

                List<Fragment> childFragments = getChildFragmentManager().getFragments();
                for (int i = 0; i < childFragments.size(); i++) {
                    Fragment fragment = childFragments.get(i);
                    if (fragment != null && fragment.getUserVisibleHint() && fragment.isVisible() &&
                            fragment instanceof AnalyseFragment) {
                        ((AnalyseFragment) fragment).resumeTracking();
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nothing happens if this fragment is hidden or has a false hint, or if its direct parent
        // is hidden or has a false hint; only one level of parent is checked.
        if (!isHidden() && getUserVisibleHint()) {
            Fragment parent = getParentFragment();
            if (parent != null) {
                if (!parent.isHidden() && parent.getUserVisibleHint()) {
                    pauseTracking();
                }
            } else {
                pauseTracking();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same gate as onPause, so a child inside a hidden or hint-false parent doesn't
        // start tracking when it resumes.
        if (!isHidden() && getUserVisibleHint()) {
            Fragment parent = getParentFragment();
            if (parent != null) {
                if (!parent.isHidden() && parent.getUserVisibleHint()) {
                    resumeTracking();
                }
            } else {
                resumeTracking();
            }
        }
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Returns only what setPageName stored, and null until it is set.
     */
    public String getPageName() {
        return pageName;
    }

    @Override
    public List<PageComponent> getPageComponents() {
        return null;
    }

    @Override
    public List<PageListener> getPageListener() {
        return null;
    }

    /**
     * Each overload fills in a default, first no params and then this fragment as the target,
     * before calling AnalyseManager.onEventWithPage.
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
}
