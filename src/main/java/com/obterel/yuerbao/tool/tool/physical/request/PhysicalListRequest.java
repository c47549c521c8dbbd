/*
 * Builds the checkup list call, which sends only API version 2 besides the method name. The
 * response is parsed into the list result model.
 */
package com.obterel.yuerbao.tool.tool.physical.request;

import com.obterel.yuerbao.tool.tool.physical.model.PhysicalListResult;
import com.valsaro.android.frame.BaseApiRequest;

/**
 * 体检列表
 */
public class PhysicalListRequest extends BaseApiRequest<PhysicalListResult> {

    public PhysicalListRequest() {
        setApiMethod("yuerbao.tool.physical.list");
        addParam("api_v", 2);
    }
}
