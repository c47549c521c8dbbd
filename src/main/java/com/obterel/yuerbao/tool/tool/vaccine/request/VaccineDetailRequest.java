/*
 * Builds the API request for one vaccine's detail by naming the remote method, adding api_v 2 as
 * an extra parameter and sending vaccine_id and bid.
 */
package com.obterel.yuerbao.tool.tool.vaccine.request;

import com.obterel.yuerbao.tool.tool.vaccine.model.VaccineDetailReqResult;
import com.valsaro.android.frame.BaseApiRequest;

public class VaccineDetailRequest extends BaseApiRequest<VaccineDetailReqResult> {
    public VaccineDetailRequest(int vaccineId, long bid) {
        setApiMethod("yuerbao.tool.vaccine.detail.get");
        addExtraParam("api_v", 2);
        addParam("vaccine_id", vaccineId);
        addParam("bid", bid);
    }
}
