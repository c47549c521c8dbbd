/*
 * Builds the popup request for one baby ID, sent with query parameter api_v set to 2 and parsed
 * into TimeGuideResult.
 */
package com.obterel.yuerbao.time.guide.request;

import com.obterel.yuerbao.time.guide.model.TimeGuideResult;
import com.valsaro.android.net.BaseApiRequest;

public class TimeGuidePopupRequest extends BaseApiRequest<TimeGuideResult> {

    public TimeGuidePopupRequest(long babyId) {
        setMethod("yuerbao.time.popup.get");
        addQueryParam("api_v", 2);
        addParam("", babyId);
        forceRefresh();
    }

}
