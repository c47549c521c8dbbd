/*
 * Builds the gateway request that performs a shield operation on one user. Its response type is a
 * bare ApiError, so only those fields come back.
 */
package com.obterel.yuerbao.im.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

/**
 * 屏蔽操作请求
 *
 */

public class ShieldOperateRequest extends BaseApiRequest<ApiError> {

    public ShieldOperateRequest() {
        setBaseUrl("https://api.shop.example/gw/route");
        setMethod("minebex.im.user.shield.operate");
        setRequestType(2147483646);
    }

    public ShieldOperateRequest setShieldUid(String uid) {
        // Uses addParam, unlike the query parameters set by the other requests here.
        addParam("shield_uid", uid);
        return this;
    }

    public ShieldOperateRequest setType(int type) {
        // The int type is sent as its decimal string.
        addParam("type", String.valueOf(type));
        return this;
    }
}
