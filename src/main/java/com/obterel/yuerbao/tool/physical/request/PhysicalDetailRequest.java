/*
 * Page request for one examination's detail, selected by time id, with API version 2.
 */
package com.obterel.yuerbao.tool.physical.request;

import com.obterel.yuerbao.tool.physical.model.PhysicalDetailResult;
import com.valsaro.android.loader.PageRequest;

public class PhysicalDetailRequest extends PageRequest<PhysicalDetailResult> {

    /**
     * The id is sent as the `time_id` query parameter alongside the fixed method name and `api_v`
     * 2.
     */
    public PhysicalDetailRequest(int physicalId) {
        setMethod("yuerbao.tool.physical.detail.get");
        addQueryParam("time_id", physicalId);
        addQueryParam("api_v", 2);
    }
}
