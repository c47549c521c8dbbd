/*
 * Turns Activity and Fragment lifecycle calls into page analytics, held in one eagerly built
 * singleton. On resume, onActivityResumed and onFragmentResumed bind a PageInfo to the object
 * through PageInfoRegistry, choosing the kind by class annotation: AnalysePage or PageTag gives a
 * root page, AnalyseSkip gives a child of the parent fragment's or activity's PageInfo, and
 * AnalyseClass reuses the parent's PageInfo itself. onPageResume and onPagePause then look that
 * binding up, take traffic, time and frame readings through PageTracker and FrameMonitor, and send
 * page_start and page_end for root pages to AnalyseAgent. A page must be bound before
 * onPageResume, because both report paths do nothing when the lookup finds no PageInfo.
 */
package com.valsaro.android.analyse;

import android.app.Activity;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.minebex.common.analyse.AnalyseAgent;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.analyse.annotations.AnalyseClass;
import com.valsaro.android.analyse.annotations.AnalyseField;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.analyse.annotations.AnalyseSkip;
import com.valsaro.android.analyse.annotations.PageTag;
import com.valsaro.android.analyse.monitor.FrameMonitor;
import com.valsaro.android.analyse.superclass.AnalyseActivity;
import com.valsaro.android.analyse.superclass.AnalyseFragment;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.LogUtils;
import com.tendcloud.tenddata.TCAgent;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyseManager {

    private static AnalyseManager instance = new AnalyseManager();

    public static AnalyseManager getInstance() {
        return instance;
    }

    private PageInfoRegistry pageHelper;
    private PageListenerRegistry sessionTracker;
    private PageTracker pageManager;

    private PageListener pageListener;

    private AnalyseManager() {
        pageHelper = PageInfoRegistry.getInstance();
        sessionTracker = PageListenerRegistry.getInstance();
        pageManager = PageTracker.getInstance();
    }

    /**
     * Activities without AnalysePage or PageTag are never bound, so their resume and pause report
     * nothing.
     */
    public void onActivityResumed(Activity activity) {
        if(isPage(activity)){
            attachPageInfo(activity);
        }
    }

    /**
     * The checks run in this order, so a fragment carrying both AnalysePage and AnalyseSkip is
     * bound as a root page; a fragment with none of the four annotations gets no PageInfo.
     */
    public void onFragmentResumed(Fragment fragment) {
        if (isPage(fragment)) {
            attachPageInfo(fragment);
        } else if (isFragmentPage(fragment)) {
            attachFragmentPage(fragment);
        } else if (isAdapterPage(fragment)) {
            restoreFragmentPage(fragment);
        }
    }


    private void attachPageInfo(Object object) {
        // The class carries AnalysePage or PageTag, which names the page as AnalysePage's value or name do.
        // An existing PageInfo is reused, so metrics and visit count survive repeated resumes.
        PageInfo pageInfo = pageHelper.getPageInfo(object);
        if (pageInfo == null) {
            pageInfo = new PageInfo();
        }

        // PageTag is read only when AnalysePage is absent. For AnalysePage, the first non-empty of
        // pageName, value and name wins; for example, an empty pageName with value home gives
        // home. reportEnabled is true for PageTag-only classes.
        AnalysePage annotation = object.getClass().getAnnotation(AnalysePage.class);
        PageTag tag = object.getClass().getAnnotation(PageTag.class);
        pageInfo.pageName = annotation == null ? (!TextUtils.isEmpty(tag.value()) ? tag.value() : tag.name())
                : !TextUtils.isEmpty(annotation.pageName()) ? annotation.pageName()
                : !TextUtils.isEmpty(annotation.value()) ? annotation.value() : annotation.name();
        pageInfo.reportEnabled = annotation == null || annotation.trackView();

        // Router lookup: an AnalyseActivity takes getRouter on its HBRouter targets at index 0. An
        // AnalyseFragment with arguments takes analyse_target, or else the first value of its host
        // activity's Router annotation. Any exception is printed and leaves router as it was, and
        // the steps below still run.
        try {
            if (object instanceof AnalyseActivity) {
                List<String> targetList = HBRouter.getTarget(object);
                if (targetList != null && targetList.size() > 0) {
                    pageInfo.router = ((AnalyseActivity)object).getRouter(targetList, 0);
                }
            } else if (object instanceof AnalyseFragment){
                Bundle bundle = ((AnalyseFragment)object).getArguments();
                if(bundle != null){
                    String target = bundle.getString("analyse_target", null);
                    if(!TextUtils.isEmpty(target)){
                        pageInfo.router = target;
                    } else {
                        final FragmentActivity activity = ((AnalyseFragment) object).getActivity();
                        if(activity != null){
                            Router router = activity.getClass().getAnnotation(Router.class);
                            if(!CollectionUtils.isEmpty(router.value())){
                                pageInfo.router = router.value()[0];
                            }
                        }
                    }
                }
            }
        } catch (Exception exp){
            ThrowableExtension.printStackTrace(exp);
        }

        // Fields are injected before binding, and again on every resume, so the stored params
        // follow the field values as of the latest resume.
        injectFieldParams(object, pageInfo, annotation);
        pageHelper.bind(object, pageInfo);
    }

    /**
     * Used for AnalyseSkip fragments, which must be AnalyseFragment because setFragmentTab casts
     * them. The first time, a child PageInfo one level deeper than the parent's is created; if the
     * parent fragment or activity has no PageInfo yet, nothing is bound. Later resumes reuse the
     * same PageInfo and only refresh its name.
     */
    public void attachFragmentPage(Fragment fragment) {

        PageInfo pageInfo = pageHelper.getPageInfo(fragment);
        if (pageInfo == null) {
            PageInfo parentPage = findParentPageInfo(fragment);
            if (parentPage == null) {
                return;
            }

            pageInfo = new PageInfo(parentPage);

        }

        setFragmentTab(fragment, pageInfo);
        pageHelper.bind(fragment, pageInfo);

    }

    /**
     * Binds the parent's own PageInfo object, so this fragment shares the parent's name, params
     * and metrics instead of getting its own.
     */
    private void restoreFragmentPage(Fragment fragment) {
        PageInfo parentPage = findParentPageInfo(fragment);
        if (parentPage == null) {
            return;
        }
        pageHelper.bind(fragment, parentPage);
    }


    /**
     * Reads only fields declared on the object's runtime class, not inherited ones, and only when
     * AnalysePage has autoTrack on. Each value goes through String.valueOf, so a null field is
     * stored as "null"; a field whose read throws is printed and skipped.
     */
    public static void injectFieldParams(Object object, PageInfo pageInfo, AnalysePage annotation) {
        if (annotation != null && annotation.autoTrack()) {
            for (Field field : object.getClass().getDeclaredFields()) {
                if (field.isAnnotationPresent(AnalyseField.class)) {
                    field.setAccessible(true);
                    try {
                        AnalyseField analyseFiled = field.getAnnotation(AnalyseField.class);
                        String key = analyseFiled.name();
                        String value = String.valueOf(field.get(object));

                        pageInfo.extraParams.put(key, value);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }

    }

    /**
     * A parent fragment takes priority over the activity; the result is null when the chosen owner
     * has no PageInfo bound.
     */
    public PageInfo findParentPageInfo(Fragment fragment) {
        PageInfo parent = null;
        if (fragment.getParentFragment() != null) {

            parent = pageHelper.getPageInfo(fragment.getParentFragment());
        } else if (fragment.getActivity() != null) {
            parent = pageHelper.getPageInfo(fragment.getActivity());
        }

        return parent;
    }

    /**
     * The name comes from setPageName, which AnalysePagerAdapter fills with the page title; an
     * empty or null name becomes unknow_tab.
     */
    private void setFragmentTab(Fragment fragment, PageInfo pageInfo) {
        String tab = ((AnalyseFragment) fragment).getPageName();
        pageInfo.pageName = TextUtils.isEmpty(tab) ? "unknow_tab" : tab;
    }

    /**
     * AnalyseClass fragments are bound but pass false here, so for them only the listeners are
     * notified.
     */
    public void onPageResume(Object object) {
        PageInfo pageInfo = pageHelper.getPageInfo(object);
        if (pageInfo != null) {
            reportPageStart(pageInfo, isPage(object) || isFragmentPage(object));
        }

    }

    /**
     * The listener is called first. For tracked pages, PageTracker's start call returns a value
     * that is sent as tc unless it is -1. The app uid's traffic counters go into snapshot slots 1
     * and 2, and the frame count into slot 6 above API 16, to be subtracted at pause.
     * PageListenerRegistry is notified last in every case.
     */
    private void reportPageStart(PageInfo pageInfo, boolean isReport) {
        if (pageListener != null) {
            pageListener.onPageStart(pageInfo);
        }

        if(isReport) {
            long td = pageManager.onPageStart(pageInfo);

            pageInfo.startSnapshots[1] = TrafficStats.getUidTxBytes(Process.myUid());
            pageInfo.startSnapshots[2] = TrafficStats.getUidRxBytes(Process.myUid());

            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                pageInfo.startSnapshots[6] = FrameMonitor.getFrameCount();
            }

            // This is the count before the increment, so the first visit sends __count = 0. Slots
            // 3 and 4 are set only on the first visit: 1 and the heap in use.
            // Metrics change under the page's lock, as PageInfo.toModel drains them on the analyse
            // thread.
            int count = pageInfo.visitCount;
            synchronized (pageInfo) {
                if(pageInfo.visitCount == 0){
                    pageInfo.metrics[3] = 1;
                    pageInfo.metrics[4] = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
                }
                pageInfo.metrics[5] += 1;
            }
            pageInfo.incrementVisitCount();

            // Child pages, with depth above zero, gather metrics but send no page_start of their
            // own.
            if (pageInfo.isRoot()) {
                Map<String, Object> params = pageInfo.collectParams(false);
                putSourceParams(PageTracker.getInstance().getPreviousPage(pageInfo), params);
                if (td != -1) {
                    params.put("tc", td);
                }
                params.put("__count", count);

                if (AnalyseAgent.peekInstance() != null)
                    AnalyseAgent.peekInstance().trackEvent("page_start", params);
            }
        }
        /*for SDKs*/
        sessionTracker.notifyPageStart(pageInfo);
    }

    /**
     * Nests the previous page's full params, ancestors included, under source_kv; a null page adds
     * nothing.
     */
    public static void putSourceParams(PageInfo pageInfo, Map<String, Object> params){
        if(pageInfo != null){
            // 来源参数，通过页面起始事件获得page属性和构造属性
            Map<String, Object> sourceParams = pageInfo.getAllParams();
            params.put("source_kv", sourceParams);
        }

    }

    /**
     * Uses the same annotation test as onPageResume, so every page that reports a start also
     * reports an end.
     */
    public void onPagePause(Object object) {

        PageInfo pageInfo = pageHelper.getPageInfo(object);
        if (pageInfo != null) {

            reportPageEnd(pageInfo, isTrackable(object));
        }
    }

    /**
     * Unlike reportPageStart, both listener paths are notified before any measuring. Each pause
     * adds its deltas; for example, a tx snapshot of 1000 and a current tx of 1500 add 500 to
     * metrics[1]. Metrics therefore sum over visits until PageInfo.toModel resets them.
     */
    private void reportPageEnd(PageInfo pageInfo, boolean isReport) {
        if (pageListener != null) {
            pageListener.onPageEnd(pageInfo);
        }

        /*for SDKs*/
        sessionTracker.notifyPageEnd(pageInfo);

        if(isReport) {
            PageInfo prevPage = PageTracker.getInstance().getPreviousPage(pageInfo);

            long td = pageManager.onPageStop(pageInfo);
            synchronized (pageInfo) {
                pageInfo.metrics[0] += td;
                pageInfo.metrics[1] += TrafficStats.getUidTxBytes(Process.myUid()) - pageInfo.startSnapshots[1];
                pageInfo.metrics[2] += TrafficStats.getUidRxBytes(Process.myUid()) - pageInfo.startSnapshots[2];

                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    pageInfo.metrics[6] += FrameMonitor.getFrameCount() - pageInfo.startSnapshots[6];
                }
            }

            // tp is added only when PageTracker returns a positive duration.
            Map<String, Object> params = pageInfo.collectParams(false);
            if (pageInfo.isRoot()) {
                if (td > 0) {
                    params.put("tp", td);
                }

                putSourceParams(prevPage, params);

                if (AnalyseAgent.peekInstance() != null)
                    AnalyseAgent.peekInstance().trackEvent("page_end", params);
            }
        }
    }

    /**
     * 同一页面被两次创建时，先清除之前的回调。
     */
    public void onPageCreate(Object object){
        PageInfo pageInfo = pageHelper.getPageInfo(object);
        sessionTracker.removeListeners(pageInfo);
    }

    /**
     *
     * @param eventName event name
     * @param attributes event attributes, will be merged in generating event record.
     */
    public void onEvent(String eventName, Map attributes) {
        onEventWithPage(null, eventName, attributes);
    }

    /**
     * With no object, the event attaches to PageTracker's current page. The caller's map is
     * changed in place: page params are merged after the TCAgent call and overwrite caller keys
     * with the same name, and then the map goes to eventClick.
     */
    public void onEventWithPage(Object object, String eventName, Map attributes) {
        PageInfo pageInfo;
        if (object == null) {
            pageInfo = pageManager.getCurrentPage();
        } else {
            pageInfo = pageHelper.getPageInfo(object);
        }

        if (attributes == null)
            attributes = new HashMap<>();
        if(!LogUtils.debugEnabled) {
            TCAgent.onEvent(AndroidUtils.getAppContext(), eventName, "", attributes);
        }

        if (pageInfo != null) {


            attributes.putAll(pageInfo.getAllParams());
        }
        if(AnalyseAgent.peekInstance() != null)
            AnalyseAgent.peekInstance().eventClick(eventName, attributes);
    }

    /**
     * Unlike onEventWithPage, caller keys win over page params and e_name defaults to eventName;
     * TCAgent gets the merged map, and AnalyseAgent records it as ad_click.
     */
    public void onAdClick(Object object, String eventName, Map attributes){
        PageInfo pageInfo;
        if (object == null) {
            pageInfo = pageManager.getCurrentPage();
        } else {
            pageInfo = pageHelper.getPageInfo(object);
        }

        if (attributes == null)
            attributes = new HashMap<>();
        if(pageInfo != null) {
            Map<String, Object> pageParams = pageInfo.getAllParams();
            for (Object key : pageParams.keySet()) {
                if(!attributes.containsKey(key)) {
                    attributes.put(key, pageParams.get(key));
                }
            }
        }
        if(!attributes.containsKey("e_name")) {
            attributes.put("e_name", eventName);
        }
        if(!LogUtils.debugEnabled) {
            TCAgent.onEvent(AndroidUtils.getAppContext(), eventName, "", attributes);
        }
        if(AnalyseAgent.peekInstance() != null)
            AnalyseAgent.peekInstance().trackEvent("ad_click", attributes);
    }

    public static boolean isPage(Object object) {
        return object.getClass().isAnnotationPresent(AnalysePage.class) || object.getClass().isAnnotationPresent(PageTag.class);
    }

    public static boolean isFragmentPage(Object object) {
        return object.getClass().isAnnotationPresent(AnalyseSkip.class);
    }

    public static boolean isTrackable(Object object){
        return isPage(object) || isFragmentPage(object);
    }

    public boolean isAdapterPage(Object object) {
        return object.getClass().isAnnotationPresent(AnalyseClass.class);
    }

    /**
     * For a child page this is the root ancestor's name, found through findPageName; it is null
     * when nothing is bound.
     */
    public String getPageName(Object obj) {
        return pageHelper.getPageInfo(obj) == null ? null : pageHelper.getPageInfo(obj).findPageName();
    }
}
