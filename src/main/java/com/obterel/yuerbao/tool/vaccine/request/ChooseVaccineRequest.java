/*
 * Builds the call that selects or deselects a vaccine for a bid. The two factories differ only in
 * operation_type, which is 0 to choose and 1 to cancel.
 */
package com.obterel.yuerbao.tool.vaccine.request;

import com.obterel.yuerbao.tool.vaccine.model.VaccineChooseResult;
import com.valsaro.android.net.BaseApiRequest;

/**
 * 疫苗选择
 */
public class ChooseVaccineRequest extends BaseApiRequest<VaccineChooseResult>{

    //选择疫苗
    public static ChooseVaccineRequest choose(long bid, long vaccineId){
        return new ChooseVaccineRequest(bid, vaccineId, 0);
    }

    //取消疫苗选择
    public static ChooseVaccineRequest cancelChoose(long bid, long vaccineId){
        return new ChooseVaccineRequest(bid, vaccineId, 1);
    }

    /**
     * Private, so callers go through choose or cancelChoose and cannot pass any other operation
     * type.
     */
    private ChooseVaccineRequest(long bid, long vaccineId, int operationType){

        // Same request type as the mark and notice switch requests.
        setRequestType(2147483646);
        setMethod("yuerbao.tool.vaccine.choose");

        addParam("bid", bid);
        addParam("vaccine_id", vaccineId);
        addParam("operation_type", operationType);
    }
}
