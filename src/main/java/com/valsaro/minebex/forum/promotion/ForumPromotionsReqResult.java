/*
 * Gson result of the promotion list call, holding the activitys array of promotions.
 */
package com.valsaro.minebex.forum.promotion;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class ForumPromotionsReqResult extends ApiError {

    @SerializedName("activitys")
    public List<ForumPromotionModel> mPromotions;
}
