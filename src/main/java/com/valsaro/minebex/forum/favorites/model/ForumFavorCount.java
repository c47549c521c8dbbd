/*
 * Gson model for one favorite-count entry: a business type code and its display text, on top of
 * the fields inherited from ApiError.
 */
package com.valsaro.minebex.forum.favorites.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ForumFavorCount extends ApiError {

    @Expose
    @SerializedName("biz_type")
    public int mBizType;

    @Expose
    @SerializedName("text")
    public String mText;

}
