/*
 * Builds a delete call for one moment, sending its moment_id together with the long passed as id
 * under the bid key.
 */
package com.obterel.yuerbao.time.home.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class DeleteMomentRequest extends BaseApiRequest<ApiError> {

    public DeleteMomentRequest(long id, String momentId) {
        setMethod("yuerbao.time.moment.delete");
        setRequestType(2147483646);
        addParam("moment_id", momentId);
        addParam("bid", id);
    }

}
