/*
 * Answer tag read from tag_id and tag_name. isSelected carries no SerializedName, so Gson maps it
 * by its field name.
 */
package com.valsaro.minebex.forum.home.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ForumAnswerTagItem extends ApiError {

    @SerializedName(value = "tag_id")
    public String mTagId;
    @SerializedName(value = "tag_name")
    public String mTagName;

    public boolean isSelected;
}
