/*
 * Builds the gateway request that fetches the IM server IPs and token, parsed into IMIpToken; it
 * adds no parameters beyond its method name.
 */
package com.obterel.yuerbao.im.request;

import com.obterel.yuerbao.im.model.IMIpToken;
import com.valsaro.android.net.BaseApiRequest;

/**
 * 获取IM的ip和token
 *
 */
public class IMIpTokenRequest extends BaseApiRequest<IMIpToken> {

    public IMIpTokenRequest() {
        setBaseUrl("https://api.shop.example/gw/route");
        setMethod("minebex.im.token.get");
        setRequestType(Integer.MAX_VALUE);
    }
}
