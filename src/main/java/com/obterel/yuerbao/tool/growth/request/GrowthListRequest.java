/*
 * Builds the curve query that parses into Growth, choosing the weight or height method by type.
 */
package com.obterel.yuerbao.tool.growth.request;

import android.text.TextUtils;

import com.obterel.yuerbao.tool.growth.model.Growth;
import com.valsaro.android.net.BaseApiRequest;

/**
 * 查询宝宝成长列表的api
 * 类型:1为身高 2为体重
 */
public class GrowthListRequest extends BaseApiRequest<Growth> {
    public GrowthListRequest(int type, String id) {
        // api_v=2 goes into the query string, apart from the method parameters.
        addQueryParam("api_v", Integer.valueOf(2));
        // Only type 2 selects weight, and 1 or any other value falls back to height.
        if (type == 2) {
            setMethod("yuerbao.tool.baby.weight.list");
        } else {
            setMethod("yuerbao.tool.baby.height.list");
        }
        // With no id, bid is left out entirely, rather than filled from the current baby as
        // GrowthHistoryRequest does.
        if (!TextUtils.isEmpty(id)) {
            addParam("bid", id);
        }
    }
}
