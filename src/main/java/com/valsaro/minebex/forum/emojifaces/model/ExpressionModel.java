/*
 * Gson-mapped server record for one custom emoji: its id, image URL, display name and text code.
 * Emoji.fromExpression turns it into a picker item.
 */
package com.valsaro.minebex.forum.emojifaces.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ExpressionModel extends ApiError {

    @SerializedName("expression_id")
    public String mExpressionId;
    @SerializedName("img")
    public String mImg;
    @SerializedName("name")
    public String mName;
    @SerializedName("code")
    public String mCode;
}
