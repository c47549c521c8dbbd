/*
 * Builds the call that stores one height and weight pair for a baby at time gmtRecord, which
 * returns SaveHeightAndWeightResult.
 */
package com.obterel.yuerbao.tool.growth.request;

import android.text.TextUtils;

import com.obterel.yuerbao.tool.growth.model.SaveHeightAndWeightResult;
import com.valsaro.android.net.BaseApiRequest;

public class SaveHeightAndWeightRequest extends BaseApiRequest<SaveHeightAndWeightResult> {

    /**
     * height 身高
     * weight 体重
     * gmtRecord 时间
     * babyId 宝宝id
     */
    public SaveHeightAndWeightRequest(float height, float weight, long gmtRecord, String momentId, long babyId) {
        setMethod("yuerbao.tool.baby.height.weight.mark");
        setRequestType(2147483646);
        addParam("height", height);
        addParam("weight", weight);
        // babyId is a required long here, with no fallback to the current baby.
        addParam("bid", babyId);
        addParam("gmt_record", gmtRecord);
        // A null or empty momentId leaves the moment_id key out of the request altogether.
        if (!TextUtils.isEmpty(momentId)) {
            addParam("moment_id", momentId);
        }
    }
}
