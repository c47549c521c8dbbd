/*
 * API request that turns one reminder type on or off, sending biz_type and a status of 1 or 0;
 * only the ApiError result is read.
 */
package com.obterel.yuerbao.tool.remind.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class RemindSwitchRequest extends BaseApiRequest<ApiError> {

    public RemindSwitchRequest(int bizType, int status) {
        setMethod("yuerbao.tool.reminder.switch");

        setRequestType(2147483646);
        addParam("biz_type", bizType);
        addParam("status", status);
    }
}
