/*
 * Models the splash response over the base ApiError: an image URL, its width and height, and a
 * target URL.
 */
package com.obterel.yuerbao.main.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class SplashResult extends ApiError
{

    @SerializedName("height")
    public int height;

    @SerializedName("width")
    public int width;

    @SerializedName("target_url")
    public String mTarget;

    @SerializedName("img")
    public String mImg;

}
