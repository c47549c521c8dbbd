package com.valsaro.android.analyse;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

import java.util.Map;

/**
 * List exposure statistics of a page (see ListExposureTracker), with extra params sent along.
 */
public class ListExposure extends ListExposureTracker implements PageExposure {

    public ListExposure(PullToRefreshRecyclerView recyclerView) {
        super(recyclerView);
    }

    public void setExtras(Map<String, String> extras) {
        setExtraParams(extras);
    }
}
