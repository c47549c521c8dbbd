/*
 * Sends a list_show event when a page ends, naming the rows shown since the last report. Each
 * tracker shares a per-view IndexRange with any other tracker built for the same view, so reports
 * continue from the last stored window. The current window is compared with the stored one to
 * choose an id range, the window is then stored, and the event goes out only if that range yields
 * ids.
 */
package com.valsaro.android.analyse;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.minebex.common.analyse.AnalyseAgent;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 列表暴露统计
 * 页面结束时会监听到自己的页面关闭，自动上传列表统计。
 */
@Deprecated
public class LegacyListExposureTracker implements PageListener {

    private static WeakHashMap<PullToRefreshRecyclerView, IndexRange> states = new WeakHashMap<>();
    private IndexRange state;


    private WeakReference<PullToRefreshRecyclerView> recyclerView;
    private Map extraParams;

    public LegacyListExposureTracker(PullToRefreshRecyclerView recyclerView) {
        this.recyclerView = new WeakReference<>(recyclerView);
        if (states.get(recyclerView) == null) {
            states.put(recyclerView, new IndexRange());
        }
        state = states.get(recyclerView);

    }

    public void setExtraParams(Map extraParams) {
        this.extraParams = extraParams;
    }

    @Override
    public void onPageStart(PageInfo pageInfo) {

    }

    @Override
    public void onPageEnd(PageInfo pageInfo) {
        reportExposure(pageInfo);
    }

    public void reportExposure(PageInfo pageInfo) {
        if (recyclerView.get() != null) {
            Map params = pageInfo.getAllParams();
            boolean changed = fillExposureData(params);
            if (extraParams != null) {
                // Applied after filling, so extra entries override ids or recom_ids under the same
                // key.
                params.putAll(extraParams);
            }
            if (changed) {
                AnalyseAgent.peekInstance().trackEvent("list_show", params);
            }
        }
    }

    private boolean fillExposureData(Map params) {
        PullToRefreshRecyclerView ptrRecyclerView = recyclerView.get();
        RecyclerView recyclerView = ptrRecyclerView.getRefreshableView();
        if (recyclerView == null || recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof BaseRecyclerAdapter)) {
            return false;
        }

        BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) recyclerView.getAdapter();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // One is subtracted for a header to turn adapter positions into data indices, and start is
        // clamped to 0 only when end is non-negative. A window with nothing visible therefore
        // keeps its negative values.
        int end = LayoutManagerUtils.findLastVisiblePosition(recyclerView.getLayoutManager()) - (adapter.hasHeader() ? 1 : 0);
        int start = LayoutManagerUtils.findFirstVisiblePosition(recyclerView.getLayoutManager()) - (adapter.hasHeader() ? 1 : 0);

        if (end >= 0) {
            start = Math.max(0, start);
        }

        String ids;
        String recomIds;

        // state.startIndex holds the previous end and state.endIndex holds the previous start. An
        // unchanged window sends its own range, and a window that moved up sends from the new
        // start to the previous end. Otherwise it sends from the previous start to the new end;
        // for example, previous 5..10 and now 8..14 sends 5..14.
        if (state.startIndex == end && state.endIndex == start) {
            ids = adapter.getIdsInRange(start, end);
            recomIds = adapter.getRecomIdsInRange(start, end);
        } else if (start <= state.endIndex && end <= state.startIndex) {
            ids = adapter.getIdsInRange(start, state.startIndex);
            recomIds = adapter.getRecomIdsInRange(start, state.startIndex);
        } else {
            ids = adapter.getIdsInRange(state.endIndex, end);
            recomIds = adapter.getRecomIdsInRange(state.endIndex, end);
        }

        state.startIndex = end;
        state.endIndex = start;

        boolean changed = true;
        if (!TextUtils.isEmpty(ids)) {
            params.put("ids", ids);
        } else {
            changed = false;
        }

        if (!TextUtils.isEmpty(recomIds)) {
            try {
                String[] recomIdArray = recomIds.split(",");
                // A recomIds made only of commas splits to an empty array, and the catch then
                // leaves recom_id unset.
                params.put("recom_id", recomIdArray[0]);
            } catch (Exception ex) {
            }
            params.put("recom_ids", recomIds);

        }
        return changed;
    }

}
