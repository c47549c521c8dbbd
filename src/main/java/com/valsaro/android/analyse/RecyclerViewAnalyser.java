package com.valsaro.android.analyse;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.minebex.common.analyse.AnalyseAgent;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.widget.ptr.PtrRecyclerView;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * List exposure of a pull-to-refresh list: when the page ends, the ids of the rows on screen are
 * sent as list_show with the page's params.
 */
public class RecyclerViewAnalyser implements ViewAnalyser {

    private final WeakReference<PtrRecyclerView> recyclerView;

    public RecyclerViewAnalyser(PtrRecyclerView recyclerView) {
        this.recyclerView = new WeakReference<>(recyclerView);
    }

    @Override
    public void onPageStart(PageInfo pageInfo) {
    }

    @Override
    public void onPageEnd(PageInfo pageInfo) {
        PtrRecyclerView ptrRecyclerView = recyclerView.get();
        RecyclerView list = ptrRecyclerView == null ? null : ptrRecyclerView.getRefreshableView();
        if (list == null || !(list.getAdapter() instanceof BaseRecyclerAdapter) || AnalyseAgent.peekInstance() == null) {
            return;
        }
        BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) list.getAdapter();
        // Header rows are subtracted and footer rows cut off, so positions index adapter data.
        int header = adapter.hasHeader() ? 1 : 0;
        int first = Math.max(0, LayoutManagerUtils.findFirstVisiblePosition(list.getLayoutManager()) - header);
        int last = Math.min(LayoutManagerUtils.findLastVisiblePosition(list.getLayoutManager()) - header, adapter.getDataCount() - 1);
        String ids = adapter.getIdsInRange(first, last);
        if (!TextUtils.isEmpty(ids)) {
            Map<String, Object> params = pageInfo.getAllParams();
            params.put("ids", ids);
            AnalyseAgent.peekInstance().trackEvent("list_show", params);
        }
    }
}
