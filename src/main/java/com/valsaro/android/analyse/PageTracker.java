/*
 * Follows page starts and stops for analytics. It tracks the current page, up to ten recent pages
 * before it, the pause between one page stopping and the next starting, and which pages still
 * await upload. A page without a router that starts while another is current becomes a child of
 * that page rather than a page of its own. uploadSession drains the pending set and sends the
 * pages' models as one session event from the analyse executor. Start times are kept per page, so
 * a stop only measures a page that was started.
 */
package com.valsaro.android.analyse;

import android.text.TextUtils;

import com.minebex.common.analyse.AnalyseAgent;
import com.minebex.common.analyse.AnalyseExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 页面跟踪
 */
public class PageTracker {

    /**
     * 当前页面
     */
    private PageInfo currentPage = null;

    /**
     * 最近页面
     */
    private LinkedList<PageInfo> recentPages = new LinkedList<PageInfo>();

    // 上个页面的stop时间
    private long lastStopTime = -1;

    // 页面开始停顿时间
    private WeakHashMap<PageInfo, PageTiming> timings = new WeakHashMap<>();

    // 待上传的页面
    private Set<PageInfo> pendingPages = new HashSet<PageInfo>();

    private static PageTracker instance = new PageTracker();

    private PageTracker() {
    }

    public static synchronized PageTracker getInstance() {
        return instance;
    }

    /**
     * 获取 pending 页面，并清空
     */
    public synchronized List<PageInfo> takePendingPages() {
        // Copies before clearing, so the returned list stays intact while pages started afterwards
        // go into the emptied pending set. Locked, as sys_stop takes them on the analyse thread while
        // onPageStart adds them on the main thread.
        ArrayList<PageInfo> pages = new ArrayList<>();
        for (PageInfo pageInfo : pendingPages) {
            pages.add(pageInfo);
        }
        pendingPages.clear();
        return pages;
    }

    /**
     * 上传会话信息
     */
    public void uploadSession() {
        // Taken on the calling thread, so pages started after this call wait for the next upload.
        final List<PageInfo> pages = takePendingPages();
        AnalyseExecutor.post(new Runnable() {
            @Override
            public void run() {
                if (pages != null && pages.size() > 0) {
                    ArrayList<PageInfo.PageModel> models = new ArrayList<>();
                    for (PageInfo pageInfo : pages) {
                        PageInfo.PageModel model = pageInfo.toModel();
                        // Pages whose model is null are left out.
                        if (model != null) {
                            models.add(model);
                        }
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("sesssion", models);
                    params.put("maxmem", Runtime.getRuntime().maxMemory());
                    AnalyseAgent.peekInstance().trackEventWithLoc("session", params, "big_data_2");
                }
            }
        });
    }

    /**
     * 重置停顿时间
     */
    public void resetStopTime() {
        lastStopTime = -1;
    }

    /**
     * 页面启动时注册
     *
     * @param pageInfo 页面信息
     * @return 距离上个页面的停顿时间
     */
    public long onPageStart(PageInfo pageInfo) {
        long pause = -1;

        PageTiming timing = new PageTiming();
        timing.startTime = System.currentTimeMillis();

        // The pause is the milliseconds since the last stop; for example, a stop at 1000 and a
        // start at 1400 gives 400. It stays -1 for the first start or after resetStopTime.
        long gapTime = timing.startTime - lastStopTime;
        if (lastStopTime != -1) {
            pause = gapTime;
        }

        // A page restarted while it is current takes the else branch. pending is a set and
        // pushPage skips it, so the recent pages do not grow.
        if (currentPage != null && TextUtils.isEmpty(pageInfo.router) && pageInfo != currentPage) {
            // 没有 router 的页面，认为是当前页面的子页面，不单独上传。
            synchronized (currentPage) {
                // Added under the parent's lock, the same lock findPageInTree holds while walking
                // children.
                currentPage.children.add(pageInfo);
            }
            pageInfo.parent = currentPage;
        } else {
            synchronized (this) {
                pendingPages.add(pageInfo);
            }
            pushPage(this.currentPage, pageInfo);
        }

        // The timing is stored for child pages too, so their stops also update lastStopTime.
        timings.put(pageInfo, timing);
        return pause;
    }

    private void pushPage(PageInfo oldPage, PageInfo currentPage) {
        if (oldPage != null && oldPage != currentPage) {
            recentPages.addLast(oldPage);
            // Caps the recent pages at ten, so the eleventh push drops the oldest.
            if (recentPages.size() > 10) {
                recentPages.removeFirst();
            }
        }
        if (currentPage != null) {
            // A null page leaves currentPage unchanged.
            this.currentPage = currentPage;
        }
    }

    /**
     * 页面停止时注册
     *
     * @return 页面停顿时间
     */
    public long onPageStop(PageInfo pageInfo) {
        // Removing the timing makes a second stop for the same start return -1 without touching
        // lastStopTime.
        PageTiming timing = timings.remove(pageInfo);
        if (timing == null) {
            return -1;
        }

        timing.endTime = System.currentTimeMillis();
        lastStopTime = timing.endTime;
        return timing.endTime - timing.startTime;
    }

    /**
     * 获取当前页面
     */
    public PageInfo getCurrentPage() {
        return currentPage == null ? null : currentPage;
    }

    /**
     * 获取上一页
     */
    public PageInfo getPreviousPage(PageInfo pageInfo) {
        // Gives the newest recent page only when pageInfo is the current page or one of its
        // descendants; otherwise it returns null.
        return (currentPage != null && recentPages.size() > 0 && findPageInTree(currentPage, pageInfo) != null) ? recentPages.get(recentPages.size() - 1) : null;
    }

    /**
     * Searches depth-first by identity and returns target when found, else null.
     */
    private PageInfo findPageInTree(PageInfo pageInfo, PageInfo target) {
        if (pageInfo == target) {
            return pageInfo;
        }
        PageInfo inTree = null;
        synchronized (pageInfo) {
            for (PageInfo child : pageInfo.children) {
                inTree = findPageInTree(child, target);
                if (inTree != null) {
                    break;
                }
            }
        }
        return inTree;
    }

    /**
     * 页面停顿信息
     */
    private static class PageTiming {

        long startTime;
        long endTime;
    }

}
