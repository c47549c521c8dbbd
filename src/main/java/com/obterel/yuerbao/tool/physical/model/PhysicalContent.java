/*
 * Gson model for one content entry, mapping JSON `title` and `text`.
 */
package com.obterel.yuerbao.tool.physical.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class PhysicalContent extends ApiError {
    @SerializedName("title")
    public String mTitle;
    @SerializedName("text")
    public String mText;
}
