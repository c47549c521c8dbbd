/*
 * Builds the gateway request for the user list, parsed into IMShieldUserList. It defaults to page
 * 1 with 100 entries, and setPage and setPageSize change the paging by chaining.
 */
package com.obterel.yuerbao.im.request;

import com.obterel.yuerbao.im.model.IMShieldUserList;
import com.valsaro.android.net.BaseApiRequest;

/**
 * 关联用户请求类
 *
 */

public class ShieldUserListRequest extends BaseApiRequest<IMShieldUserList> {

    public ShieldUserListRequest() {
        setBaseUrl("https://api.shop.example/gw/route");
        setMethod("minebex.im.user.correlate.info.get");
        setRequestType(Integer.MAX_VALUE);
        setPage(1);
        setPageSize(100);
        // Called in the constructor, so every instance is built with forceRefresh applied.
        forceRefresh();
    }

    public ShieldUserListRequest setPage(int page) {
        addQueryParam("page", page);
        return this;
    }

    public ShieldUserListRequest setPageSize(int pageSize) {
        addQueryParam("page_size", pageSize);
        return this;
    }
}
