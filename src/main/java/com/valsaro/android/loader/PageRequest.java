/*
 * API request that sends page and page_size as query parameters, with page_size set to 20 at
 * construction. RecyclerPageLoader calls setPage on each new request before queueing it.
 */
package com.valsaro.android.loader;

import com.valsaro.android.net.BaseApiRequest;

public class PageRequest<T> extends BaseApiRequest<T> {

    public PageRequest() {
        setPageSize(20);
    }

    public PageRequest setPage(int page) {
        addQueryParam("page", page);
        return this;
    }

    public PageRequest setPageSize(int pageSize) {
        addQueryParam("page_size", pageSize);
        return this;
    }

}
