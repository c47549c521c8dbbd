/*
 * Request for the user's event list, decoded into EventSentByMomentList. The constructor sets no
 * parameters.
 */
package com.obterel.yuerbao.tool.time.edit.request;

import com.obterel.yuerbao.tool.time.edit.model.EventSentByMomentList;
import com.valsaro.android.frame.BaseApiRequest;

public class MomentSentEventGetRequest extends BaseApiRequest<EventSentByMomentList> {

    public MomentSentEventGetRequest() {
        setApiMethod("yuerbao.time.event.mine.list");
    }

    /**
     * Adds the bid value as a request parameter. Without this call the request goes out with no
     * bid.
     */
    public void setBid(String bid) {
        putParam("bid", bid);
    }
}
