/*
 * Fetches the standard bounds that parse into StandardHeightAndWeight. It takes no arguments, so
 * it sends no baby id or type, only api_v=2 in the query string.
 */
package com.obterel.yuerbao.tool.growth.request;

import com.obterel.yuerbao.tool.growth.model.StandardHeightAndWeight;
import com.valsaro.android.net.BaseApiRequest;

public class StandardHeightAndWeightRequest extends BaseApiRequest<StandardHeightAndWeight> {
    public StandardHeightAndWeightRequest() {
        setMethod("yuerbao.tool.baby.standard.get");
        addQueryParam("api_v", Integer.valueOf(2));
    }
}
