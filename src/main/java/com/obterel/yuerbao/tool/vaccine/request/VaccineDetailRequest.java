/*
 * Requests one vaccine's detail page for a bid, parsed into VaccineDetailReqResult.
 */
package com.obterel.yuerbao.tool.vaccine.request;

import com.obterel.yuerbao.tool.vaccine.model.VaccineDetailReqResult;
import com.valsaro.android.loader.PageRequest;

//yuerbao.tool.vaccine.detail.get
public class VaccineDetailRequest extends PageRequest<VaccineDetailReqResult>{

    public VaccineDetailRequest(int vaccineId, long bid){
        setMethod("yuerbao.tool.vaccine.detail.get");
        // api_v goes in the query string, while the ids are sent as ordinary params.
        addQueryParam("api_v", 2);
        addParam("vaccine_id", vaccineId);
        addParam("bid", bid);

    }

}
