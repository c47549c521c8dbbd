/*
 * Response holding a JSON object of counts; parse adds up every value into mAllNoticeCount.
 */
package com.obterel.yuerbao.badge;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.Set;

public class NoticeBadge extends ApiError {

    @SerializedName("data")
    public JsonObject mData;

    public int mAllNoticeCount;

    /**
     * Adds onto the current total, so it must run once per response: {"a":2,"b":3} gives 5, and a
     * second call gives 10. Each value must be numeric or getAsInt throws.
     */
    public void parse() {
        if (mData != null) {
            // 累加所有计数
            Set<String> keys = mData.keySet();
            for (String key : keys) {
                mAllNoticeCount += mData.get(key).getAsInt();
            }
        }
    }

}
