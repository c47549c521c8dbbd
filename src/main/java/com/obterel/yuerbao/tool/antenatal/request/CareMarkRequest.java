/*
 * Builds the request that marks or unmarks a care item, with a result of only an ApiError status.
 * The care adapter passes 1 as operationType and 0 or 1 as done, and these go out as action_type
 * and action.
 */
package com.obterel.yuerbao.tool.antenatal.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class CareMarkRequest extends BaseApiRequest<ApiError> {

    public CareMarkRequest(int operationType, String no, long done) {
        setMethod("yuerbao.user.antenatal.care.mark");
        addQueryParam("action_type", operationType);
        addQueryParam("care_no",  no);
        addQueryParam("action", done);
    }

}
