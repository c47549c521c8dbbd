/*
 * Asks for the suggestion matching an int suggest_type, sending no baby id, and the reply parses
 * into GrowthSuggest.
 */
package com.obterel.yuerbao.tool.growth.request;

import com.obterel.yuerbao.tool.growth.model.GrowthSuggest;
import com.valsaro.android.net.BaseApiRequest;

public class GrowthSuggestRequest extends BaseApiRequest<GrowthSuggest> {
    public GrowthSuggestRequest(int type) {
        setMethod("yuerbao.tool.baby.suggest.get");
        addParam("suggest_type", type);
    }
}
