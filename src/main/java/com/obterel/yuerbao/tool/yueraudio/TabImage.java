/*
 * Gson model for an image URL with its height and width, each field marked @Expose and read
 * alongside the ApiError fields.
 */
package com.obterel.yuerbao.tool.yueraudio;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class TabImage extends ApiError {

    @Expose
    @SerializedName("img_url")
    public String mImgUrl;
    @Expose
    @SerializedName("height")
    public int mHeight;
    @Expose
    @SerializedName("width")
    public int mWidth;
}
