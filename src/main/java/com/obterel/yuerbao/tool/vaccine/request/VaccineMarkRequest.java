/*
 * Builds the call that marks a vaccine done or undoes it. markDone and markCancelled fix
 * action_type to 1 and 2, while the public constructor accepts any action_type.
 */
package com.obterel.yuerbao.tool.vaccine.request;

import com.obterel.yuerbao.tool.vaccine.model.VaccineMarkResult;
import com.valsaro.android.net.BaseApiRequest;

//yuerbao.tool.vaccine.mark
public class VaccineMarkRequest extends BaseApiRequest<VaccineMarkResult>{

    public VaccineMarkRequest(long bid, int vaccineId, int actionType, long action){
        setMethod("yuerbao.tool.vaccine.mark");
        setRequestType(2147483646);
        addParam("vaccine_id", vaccineId);
        addParam("action_type", actionType);//1=mark, 2=unmark
        // action is sent unchanged from the caller; nothing here checks its value.
        addParam("action", action);
        addParam("bid", bid);
        // Sends api_v 3, where the detail request sends 2.
        addQueryParam("api_v", 3);

    }

    //标记已完成
    public static VaccineMarkRequest markDone(long bid, int vaccineId, long action){
        return new VaccineMarkRequest(bid, vaccineId, 1, action);
    }

    //取消已完成
    public static VaccineMarkRequest markCancelled(long bid, int vaccineId, long action){
        return new VaccineMarkRequest(bid, vaccineId, 2, action);
    }
}
