/*
 * Fetches the lottery result for one activity id, parsed into LotteryResult; this request sets no
 * request type.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.post.model.LotteryResult;

public class LotteryGetRequest extends BaseApiRequest<LotteryResult> {
    public LotteryGetRequest(int activityId) {
        setMethod("yuerbao.time.lottery.get");
        addParam("activity_id", activityId);
    }
}
