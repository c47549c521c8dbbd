/*
 * Sends a list_show event at page end listing the items that came into view since the previous
 * report. With the default hooks, indices already reported are not sent again until recordItems
 * resets the counter. Per view and key, static weak maps hold a shared counter of the next
 * unreported index and a map from each item to the tag it arrived with, so trackers rebuilt for
 * the same view and key keep both. reportExposure turns the visible window into the range from the
 * counter to the last visible index, lets the adapter resolve it against the tags, and moves the
 * counter past it.
 */
package com.valsaro.android.analyse;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.minebex.common.analyse.AnalyseAgent;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 列表暴露统计
 * 页面结束时会监听到自己的页面关闭，自动上传列表统计。
 * <p/>
 * 同一个 PullToRefreshRecyclerView 中可用不同的 key 区分多个列表，默认 key 为 "one"。
 * <p/>
 * 监听的第一步：实现 PageListenerProvider 接口，返回一个 new ListExposureTracker(listView)
 * 或 new ListExposureTracker(listView, key)
 * <p/>
 * 统计数据以 list_show 上传。
 */

public class ListExposureTracker implements PageListener {

    /**
     * Outer keys are views held weakly, and inner keys are list keys, so several lists in one view
     * keep separate counters.
     */
    private static WeakHashMap<Object, HashMap<Object, IntValue>> counters = new WeakHashMap<>();
    private IntValue counter;
    private static WeakHashMap<Object, HashMap<Object, HashMap>> exposedItemsByView = new WeakHashMap<>();
    private HashMap<Object, Object> exposedItems;


    protected WeakReference<PullToRefreshRecyclerView> recyclerView;
    private Map extraParams;

    public void setExtraParams(Map extraParams) {
        this.extraParams = extraParams;
    }

    public ListExposureTracker(PullToRefreshRecyclerView recyclerView) {
        this(recyclerView, "one");
    }

    public ListExposureTracker(PullToRefreshRecyclerView recyclerView, String templateName) {
        this.recyclerView = new WeakReference<>(recyclerView);
        if (counters.get(recyclerView) == null) {
            counters.put(recyclerView, new HashMap<Object, IntValue>());
        }
        if (counters.get(recyclerView).get(templateName) == null) {
            counters.get(recyclerView).put(templateName, new IntValue(0));
        }
        counter = counters.get(recyclerView).get(templateName);

        if (exposedItemsByView.get(recyclerView) == null) {
            exposedItemsByView.put(recyclerView, new HashMap<Object, HashMap>());
        }
        if (exposedItemsByView.get(recyclerView).get(templateName) == null) {
            exposedItemsByView.get(recyclerView).put(templateName, new HashMap());
        }
        exposedItems = exposedItemsByView.get(recyclerView).get(templateName);

    }

    /**
     * A true isEmpty marks a fresh load: it drops all tags and restarts counting from index 0.
     * Items are map keys, so an item recorded again takes the newer tag.
     */
    public void recordItems(boolean isEmpty, String tag, List itemList) {
        if (isEmpty) {
            exposedItems.clear();
            counter.setValue(0);
        }
        for (Object o : itemList) {
            exposedItems.put(o, tag);
        }
    }

    public Object getItemTag(Object item) {
        return exposedItems.get(item);
    }

    @Override
    public void onPageStart(PageInfo pageInfo) {

    }

    @Override
    public void onPageEnd(PageInfo pageInfo) {
        // Any failure is swallowed, so one tracker cannot stop the registry from notifying the
        // page's remaining listeners.
        try {
            reportExposure(pageInfo);
        } catch (Exception ignored) {

        }
    }

    /**
     * These are hooks for subclasses; the defaults pass positions through unchanged and never
     * skip.
     */
    protected int adjustLastPosition(int last) {
        return last;
    }

    protected int adjustFirstPosition(int first) {
        return first;
    }

    protected boolean shouldSkip(int first, int last) {
        return false;
    }

    public void reportExposure(PageInfo pageInfo) {
        if (recyclerView.get() != null) {
            Map<String, Object> params = pageInfo.getAllParams();
            boolean changed = fillExposureData(params);
            if (extraParams != null) {
                params.putAll(extraParams);
            }
            // A missing or empty router falls back to the current page's router.
            if (params.get("router") == null || (params.get("router") instanceof String && TextUtils.isEmpty((String) params.get("router")))) {
                params.put("router", PageTracker.getInstance().getCurrentPage().router);
            }
            if (changed) {
                AnalyseAgent.peekInstance().trackEvent("list_show", params);
            }
        }
    }

    protected boolean fillExposureData(Map params) {
        PullToRefreshRecyclerView ptrRecyclerView = recyclerView.get();
        RecyclerView recyclerView = ptrRecyclerView.getRefreshableView();
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            if (recyclerView.getAdapter() instanceof BaseRecyclerAdapter) {
                BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) recyclerView.getAdapter();

                int end = LayoutManagerUtils.findLastVisiblePosition(recyclerView.getLayoutManager()) - (adapter.hasHeader() ? 1 : 0);
                int start = LayoutManagerUtils.findFirstVisiblePosition(recyclerView.getLayoutManager()) - (adapter.hasHeader() ? 1 : 0);

                if (end > 0) {
                    start = Math.max(0, start);
                }
                int count = adapter.getItemCount();

                // A last visible index past the data, such as a footer, is pulled back to the
                // final item; for example, count 20 and end 21 gives 19.
                if (start < count && end >= count) {
                    end = Math.max(start, count - 1);
                }

                if (shouldSkip(start, end)) {
                    return false;
                }

                adjustLastPosition(start);
                int last = adjustFirstPosition(end);
                // first is the next unreported index and last is the visible end, each passed
                // through a hook.
                int first = adjustLastPosition(counter.value);

                // Nothing is new when the view sits above what was already reported. After
                // reporting 0..12, a window of 2..9 gives last 9 under first 13, and the counter
                // is left as is.
                if (last < first) {
                    return false;
                }

                // The check above makes last at least first, so end becomes last.
                end = Math.max(last, first);
                Object exposedList = adapter.resolveItem(first, end, exposedItems);

                boolean changed = true;
                if (exposedList != null) {
                    if (((AnalyseAgent) AnalyseAgent.peekInstance()).getListener() != null) {
                        // Added only when the agent has a listener, and shows the reported range,
                        // for example 8~12.
                        params.put("_dump_position", String.format("%d~%d", first, end));
                    }
                    params.put("list", exposedList);
                } else {
                    changed = false;
                }

                // Advanced even when the adapter resolved nothing, so those indices are not
                // retried.
                counter.setValue(end + 1);
                return changed;
            }
            return false;
        }
        return false;
    }
}
