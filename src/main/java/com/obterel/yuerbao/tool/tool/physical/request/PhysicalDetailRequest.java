/*
 * Builds the call that fetches one checkup's detail by its time id and sends API version 2. The
 * response is parsed into the detail result model.
 */
package com.obterel.yuerbao.tool.tool.physical.request;

import com.obterel.yuerbao.tool.tool.physical.model.PhysicalDetailResult;
import com.valsaro.android.frame.BaseApiRequest;

/**
 * 体检详情
 */
public class PhysicalDetailRequest extends BaseApiRequest<PhysicalDetailResult> {

    public PhysicalDetailRequest(int timeId) {
        setApiMethod("yuerbao.tool.physical.detail.get");
        addParam("time_id", timeId);
        addParam("api_v", 2);
    }
}
