/*
 * Page request for the full examination list, with no parameters besides the method and API
 * version 2.
 */
package com.obterel.yuerbao.tool.physical.request;

import com.obterel.yuerbao.tool.physical.model.PhysicalListResult;
import com.valsaro.android.loader.PageRequest;

public class PhysicalListRequest extends PageRequest<PhysicalListResult> {

    public PhysicalListRequest() {
        setMethod("yuerbao.tool.physical.list");
        addQueryParam("api_v", 2);
    }
}
