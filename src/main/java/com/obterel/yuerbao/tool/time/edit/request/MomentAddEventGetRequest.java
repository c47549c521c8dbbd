/*
 * Request for the event list, sent with api_v set to 3 and decoded into MomentAddEventList.
 */
package com.obterel.yuerbao.tool.time.edit.request;

import com.obterel.yuerbao.tool.time.edit.model.MomentAddEventList;
import com.valsaro.android.frame.BaseApiRequest;

public class MomentAddEventGetRequest extends BaseApiRequest<MomentAddEventList> {

    public MomentAddEventGetRequest() {
        setApiMethod("yuerbao.time.event.get");
        addParam("api_v", 3);
    }

}
