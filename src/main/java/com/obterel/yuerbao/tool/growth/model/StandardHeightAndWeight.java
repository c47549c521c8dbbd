/*
 * Response of StandardHeightAndWeightRequest, holding float lower and upper bounds for weight and
 * for height plus a link to the standard's description. Gson fills them from the snake_case keys,
 * and a missing key leaves a bound at 0.
 */
package com.obterel.yuerbao.tool.growth.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class StandardHeightAndWeight extends ApiError {

    /*
     * 体重，下限值
     */
    @SerializedName("weight_min")
    public float minWeight;

    /*
     * 体重，上限值
     */
    @SerializedName("weight_max")
    public float maxWeight;

    /*
     * 身高，下限值
     */
    @SerializedName("height_min")
    public float minHeight;

    /*
     * 身高，上限值
     */
    @SerializedName("height_max")
    public float maxHeight;

    /*
     * 达标标准说明链接
     */
    @SerializedName("help_url")
    public String mHelpUrl;

}
