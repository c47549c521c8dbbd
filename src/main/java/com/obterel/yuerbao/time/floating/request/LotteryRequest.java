/*
 * Builds an API call to yuerbao.time.lottery.get carrying activity_id, whose response is parsed
 * into LotteryResult.
 */
package com.obterel.yuerbao.time.floating.request;

import com.valsaro.android.net.BaseApiRequest;

public class LotteryRequest extends BaseApiRequest<LotteryResult> {

    public LotteryRequest(int activityId) {
        setMethod("yuerbao.time.lottery.get");
        addParam("activity_id", activityId);

    }
}
