/*
 * Builds the home extra data call at api_v 6, with optional chaining setters for bid, bubble need
 * and region.
 */
package com.obterel.yuerbao.time.home.request;

import android.text.TextUtils;

import com.obterel.yuerbao.time.home.model.TimeHomeResult;
import com.valsaro.android.net.BaseApiRequest;

/**
 * 首页额外数据的请求
 *
 */
public class TimeHomeExtraRequest extends BaseApiRequest<TimeHomeResult> {

    /**
     * The request type here is Integer.MAX_VALUE, the same as in MomentExtraAreaRequest.
     */
    public TimeHomeExtraRequest() {
        setMethod("yuerbao.time.home.extra.get");
        setRequestType(Integer.MAX_VALUE);
        addParam("api_v", 6);
    }

    public TimeHomeExtraRequest setBid(long bid) {
        addParam("bid", bid);
        return this;
    }

    /**
     * 是否需要气泡
     */
    public TimeHomeExtraRequest setNeedBubble(boolean needBubble) {
        // The flag is sent as 1 or 0, not as a boolean.
        addParam("need_bubble", needBubble ? 1 : 0);
        return this;
    }

    /**
     * 设置地区，为空时不传
     */
    public TimeHomeExtraRequest setRegion(String region) {
        if (!TextUtils.isEmpty(region)) {
            addParam("region", region);
        }
        return this;
    }

}
