/*
 * Builds the gateway request for chat history, parsed into IMHistoryMsgResponse. Each setter
 * returns this, so page size, begin time and contacts can be chained after construction.
 */
package com.obterel.yuerbao.im.request;

import com.obterel.yuerbao.im.model.IMHistoryMsgResponse;
import com.valsaro.android.net.BaseApiRequest;

/**
 * 获取大于某一时间的聊天记录
 *
 */

public class HistoryMsgRequest extends BaseApiRequest<IMHistoryMsgResponse> {

    public HistoryMsgRequest() {
        setBaseUrl("https://api.shop.example/gw/route");
        setMethod("minebex.im.history.message.get");
        // Set here so that a request sent without calling setPageSize still asks for 20 per page.
        setPageSize(20);
    }

    public HistoryMsgRequest setPageSize(int size){
        addQueryParam("page_size",size);

        return this;
    }

    /**
     * Sends the time as its decimal string, so 1500 becomes "1500"; the String overload passes its
     * text unchanged.
     */
    public HistoryMsgRequest setBeginTime(long time){
        addQueryParam("begin_time",String.valueOf(time));
        return this;
    }

    public HistoryMsgRequest setBeginTime(String time){
        addQueryParam("begin_time",time);
        return this;
    }

    public HistoryMsgRequest setContacts(String contacts){
        addQueryParam("contacts",contacts);
        return this;
    }
}
