/*
 * Paged request to yuerbao.time.event.mine.list that returns an EventSentByMomentList; setBid adds
 * the bid parameter.
 */
package com.obterel.yuerbao.time.edit.request;

import com.obterel.yuerbao.time.edit.model.EventSentByMomentList;
import com.valsaro.android.loader.PageRequest;

public class EventMineListRequest extends  PageRequest<EventSentByMomentList> {
    public EventMineListRequest(){
        setMethod("yuerbao.time.event.mine.list");
    }

    public void setBid(String bid){
        addParam("bid", bid);
    }
}
