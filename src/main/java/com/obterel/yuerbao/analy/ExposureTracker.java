/*
 * Reports which list rows were shown, as a list_show analytics event sent when a page ends. Each
 * report reads the visible range from the RecyclerView's layout manager, compares it with the
 * range kept from the last report, and asks the AnalyseAdapter for ids, recommendation ids and
 * extras over the chosen span. The last range sits in a static weak map, so all trackers on one
 * RecyclerView share it, and it is updated on every report that reaches the comparison.
 */
package com.obterel.yuerbao.analy;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;

import com.minebex.common.analyse.AnalyseAgent;
import com.valsaro.android.analyse.IndexRange;
import com.valsaro.android.analyse.PageInfo;
import com.valsaro.android.analyse.PageListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ExposureTracker implements PageListener {

    private WeakReference<RecyclerView> recyclerRef;
    /**
     * Keyed weakly by view, so an entry goes away once its RecyclerView is collected.
     */
    private static WeakHashMap<RecyclerView, IndexRange> exposureCache = new WeakHashMap<>();
    /**
     * Stored swapped: its startIndex field holds the last reported end and its endIndex field the
     * last start.
     */
    private IndexRange exposureState;
    private Map<String,Object> extraParams;

    public ExposureTracker(RecyclerView recyclerView) {
        recyclerRef = new WeakReference<>(recyclerView);
        if (exposureCache.get(recyclerView) == null) {
            exposureCache.put(recyclerView, new IndexRange());
        }
        exposureState = exposureCache.get(recyclerView);
    }

    public void setExtraParams(Map<String,Object> paramsMap){
        // Stored by reference, so addExtraParams later writes into the caller's map.
        extraParams = paramsMap;
    }

    public void addExtraParams(Map<String,Object> paramsMap){
        // Merging is ignored until setExtraParams has supplied a map.
        if (extraParams != null && paramsMap != null) {
            extraParams.putAll(paramsMap);
        }
    }

    @Override
    public void onPageStart(PageInfo pageInfo) {

    }

    @Override
    public void onPageEnd(PageInfo pageInfo) {
        reportExposure(pageInfo);
    }

    public void reportExposure(PageInfo pageInfo) {
        if (recyclerRef.get() != null) {
            Map<String, Object> params = pageInfo.getAllParams();
            boolean hasDispData = fillExposureParams(params);
            // Extra params are merged after the exposure fields, so they overwrite any ids,
            // typeids or adapter extras with the same key.
            if (extraParams != null)
                params.putAll(extraParams);

            // The event is sent only when at least one id was found and an AnalyseAgent instance
            // exists.
            if (hasDispData && AnalyseAgent.peekInstance() != null) {
                AnalyseAgent.peekInstance().trackEvent("list_show", params);
            }
        }
    }

    private boolean fillExposureParams(Map<String, Object> params){
        boolean hasDispData = false;
        int startIndex = 0;
        int endIndex = 0;
        RecyclerView recyclerView = recyclerRef.get();
        if (recyclerView == null) {
            return hasDispData;
        }
        String ids = null;
        String recomIds = null;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Only an AnalyseAdapter can supply ids; any other adapter sends nothing and leaves the
        // stored range untouched.
        if (adapter != null && adapter instanceof AnalyseAdapter) {
            AnalyseAdapter iAdapter = (AnalyseAdapter) adapter;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            HashMap<String, Object> extraParamsMap = null;
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager  = (LinearLayoutManager) layoutManager;
                startIndex = linearLayoutManager.findFirstVisibleItemPosition();
                // Adding one makes the end exclusive; a header takes adapter position 0, so both
                // ends shift down by one to become item indices.
                endIndex = linearLayoutManager.findLastVisibleItemPosition() + 1;
                startIndex -= iAdapter.hasHeader() ? 1 : 0;
                endIndex -= iAdapter.hasHeader() ? 1 : 0;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager newLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                int[] firsts = newLayoutManager.findFirstVisibleItemPositions(null);
                int[] lasts = newLayoutManager.findLastCompletelyVisibleItemPositions(null);
                if (firsts == null || lasts == null) {
                    return hasDispData;
                }
                // 瀑布流有多列，起始取第一列，结束取最后一列
                startIndex = firsts[0];
                // This end comes from completely visible items only, and no header offset is
                // subtracted in this branch.
                endIndex = lasts[lasts.length - 1] + 1;
            } else {
                return hasDispData;
            }

            // A visible header makes the start -1 and is raised to 0: header plus positions 1 to 4
            // on screen gives start -1 and end 4, so items 0 to 3.
            if (endIndex >= 0) {
                startIndex = Math.max(0, startIndex);
            }

            // Previous 0 to 5 and current 3 to 9 takes the second branch and reports 0 to 9;
            // previous 3 to 9 and current 0 to 6 takes the third and also reports 0 to 9.
            if (exposureState.startIndex == endIndex && exposureState.endIndex == startIndex) {
                // 完全相同位置
                ids = iAdapter.getIdsInRange(startIndex, endIndex);
                // getRecomIdsInRange is given the last index itself, one less than the exclusive
                // end used for ids and extras.
                recomIds = iAdapter.getRecomIdsInRange(startIndex, endIndex - 1);
                extraParamsMap = iAdapter.buildExtras(startIndex, endIndex);
            } else if (startIndex > exposureState.endIndex || endIndex > exposureState.startIndex) {
                // 向下滑动，从上次的起始位置取到当前的结束位置
                ids = iAdapter.getIdsInRange(exposureState.endIndex, endIndex);
                recomIds = iAdapter.getRecomIdsInRange(exposureState.endIndex, endIndex - 1);
                extraParamsMap = iAdapter.buildExtras(exposureState.endIndex, endIndex);
            } else {
                // 向上滑动，从当前的起始位置取到上次的结束位置
                ids = iAdapter.getIdsInRange(startIndex, exposureState.startIndex);
                recomIds = iAdapter.getRecomIdsInRange(startIndex, exposureState.startIndex - 1);
                extraParamsMap = iAdapter.buildExtras(startIndex, exposureState.startIndex);
            }
            // Saved before the ids are checked, so a range with no ids still becomes the baseline
            // for the next report.
            exposureState.startIndex = endIndex;
            exposureState.endIndex = startIndex;
            if (!TextUtils.isEmpty(ids)) {
                // Only a non-empty ids string makes the report count as having shown data; typeids
                // and extras alone do not.
                params.put("ids", ids);
                hasDispData = true;
            }

            if (!TextUtils.isEmpty(recomIds)) {
                params.put("typeids", recomIds);
            }

            if (extraParamsMap != null) {
                params.putAll(extraParamsMap);
            }
        }
        return hasDispData;
    }
}
