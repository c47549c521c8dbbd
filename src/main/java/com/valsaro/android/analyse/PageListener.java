package com.valsaro.android.analyse;

/**
 * 页面节点监听
 * ListExposureTracker 也实现此接口，可以通过 PageInfo 获取页面分析数据。
 */
public interface PageListener {

    /**
     * Called through PageListenerRegistry with the page the listener was added for.
     */
    void onPageStart(PageInfo pageInfo);

    void onPageEnd(PageInfo pageInfo);
}
