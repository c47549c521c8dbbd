/*
 * Builds the request that sets the notice switch of one care item, sending operationType as
 * operation_type and the care number as care_no.
 */
package com.obterel.yuerbao.tool.antenatal.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class NoticeSwitchRequest extends BaseApiRequest<ApiError> {

    public NoticeSwitchRequest(int operationType, String no) {
        setMethod("yuerbao.tool.antenatal.care.notice.switch");
        addQueryParam("operation_type", operationType);
        addQueryParam("care_no",  no);

    }

}
