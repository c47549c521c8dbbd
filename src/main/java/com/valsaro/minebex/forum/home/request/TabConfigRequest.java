/*
 * Takes no arguments and is the only request here that sends api_v 3 instead of 2.
 */
package com.valsaro.minebex.forum.home.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.home.model.TabConfigResult;

/**
 * 妈圈tab栏请求
 */

public class TabConfigRequest extends BaseApiRequest<TabConfigResult> {
    public TabConfigRequest() {
        setMethod("yuerbao.forum.config.get");
        setRequestType(Integer.MAX_VALUE);
        addQueryParam("api_v", 3);
    }
}
