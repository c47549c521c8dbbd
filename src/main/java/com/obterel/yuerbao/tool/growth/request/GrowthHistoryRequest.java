/*
 * Builds the query for one baby's list of height and weight records, which parses into
 * GrowthHistory.
 */
package com.obterel.yuerbao.tool.growth.request;

import android.text.TextUtils;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.tool.growth.model.GrowthHistory;
import com.valsaro.android.net.BaseApiRequest;

public class GrowthHistoryRequest extends BaseApiRequest<GrowthHistory> {

    public GrowthHistoryRequest(int type, long gmtRecord, String id) {
        setMethod("yuerbao.tool.baby.height.weight.list");
        addParam("feed_type", type);
        addParam("gmt_record", gmtRecord);
        // Each call asks for at most 20 records, and gmt_record goes with it.
        addParam("limit", 20);
        // An empty or null id falls back to the current baby, sent as a Long, while a given id is
        // sent as a String. getCurrentBaby() must not return null in the fallback.
        addParam("bid", TextUtils.isEmpty(id) ? Long.valueOf(BabyManager.getInstance().getCurrentBaby().babyId) : id);
    }
}
