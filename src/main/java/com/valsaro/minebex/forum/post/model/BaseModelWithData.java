/*
 * Response model that adds the raw JSON "data" field, as a string, to ApiError.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class BaseModelWithData extends ApiError {

    @SerializedName("data")
    public String mData;
}
