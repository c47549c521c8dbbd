/*
 * Builds the API call that marks an examination item. The action, date and time id travel as
 * request params, and the API version travels as a query param. The static helpers compute the
 * next state and choose whether to build a request at all.
 */
package com.obterel.yuerbao.tool.physical.request;

import com.obterel.yuerbao.tool.physical.model.PhysicalDetail;
import com.obterel.yuerbao.tool.physical.model.PhysicalMarkResult;
import com.valsaro.android.net.BaseApiRequest;

public class PhysicalMarkRequest extends BaseApiRequest<PhysicalMarkResult> {

    /**
     * Each setter adds its param and returns `this`, so the setters can also be chained after
     * construction.
     */
    public PhysicalMarkRequest(int timeId, int action, long date) {
        setMethod("yuerbao.tool.physical.mark");
        setRequestType(2147483646);
        setAction(action);
        setDate(date);
        setTimeId(timeId);
        addQueryParam("api_v", 2);
    }

    public static PhysicalMarkRequest markDone(int timeId, long date) {
        return new PhysicalMarkRequest(timeId, PhysicalDetail.STATUS_DONE, date);
    }

    /**
     * Returns null when `action` is 1. Otherwise it builds a request with a date of 0.
     */
    public static PhysicalMarkRequest markWithAction(int timeId, int action) {
        return action == PhysicalDetail.STATUS_DONE ? null : new PhysicalMarkRequest(timeId, action, 0);
    }

    public PhysicalMarkRequest setTimeId(int timeId) {
        addParam("time_id", timeId);
        return this;
    }

    public PhysicalMarkRequest setDate(long date) {
        addParam("date", date);
        return this;
    }

    public PhysicalMarkRequest setAction(int action) {
        addParam("action", action);
        return this;
    }

    /**
     * For example, 0 becomes -1, while 1, -1 or any other value becomes 0.
     */
    public static int toggleDone(int done) {
        return done == PhysicalDetail.STATUS_UNDO ? -1 : PhysicalDetail.STATUS_UNDO;
    }
}
