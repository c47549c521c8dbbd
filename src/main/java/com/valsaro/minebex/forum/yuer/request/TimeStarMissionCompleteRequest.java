/*
 * Builds the call that completes a time-star mission, sending mission_id and bid, and reads the
 * reply only as an ApiError.
 */
package com.valsaro.minebex.forum.yuer.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class TimeStarMissionCompleteRequest extends BaseApiRequest<ApiError> {
    public TimeStarMissionCompleteRequest(long bid, int id) {
        setMethod("yuerbao.time.star.mission.complete");
        setRequestType(2147483646);
        addParam("mission_id", id);
        addParam("bid", bid);
    }
}
