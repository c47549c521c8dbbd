/*
 * Builds the call that turns a vaccine's reminder on or off for a bid, parsed into
 * VaccineNoticeSwitchResult. switchOn sends operation_type 0 and switchOff sends 1, and the
 * private constructor limits callers to these two.
 */
package com.obterel.yuerbao.tool.vaccine.request;

import com.obterel.yuerbao.tool.vaccine.model.VaccineNoticeSwitchResult;
import com.valsaro.android.net.BaseApiRequest;

/**
 * 疫苗通知的开启和关闭
 */
public class VaccineNoticeSwitchRequest extends BaseApiRequest<VaccineNoticeSwitchResult> {

    //operation_type 0
    public static VaccineNoticeSwitchRequest switchOn(int vaccineId, long bid){
        return new VaccineNoticeSwitchRequest(vaccineId, bid, 0);
    }

    //operation_type 1
    public static VaccineNoticeSwitchRequest switchOff(int vaccineId, long bid){
        return new VaccineNoticeSwitchRequest(vaccineId, bid, 1);
    }

    /**
     * Takes vaccineId first and bid second, the reverse of ChooseVaccineRequest's factories.
     */
    private VaccineNoticeSwitchRequest(int vaccineId, long bid, int operationType){

        setRequestType(2147483646);
        setMethod("yuerbao.tool.vaccine.notice.switch");

        addParam("vaccine_id", vaccineId);
        addParam("bid", bid);
        addParam("operation_type", operationType);
    }
}
