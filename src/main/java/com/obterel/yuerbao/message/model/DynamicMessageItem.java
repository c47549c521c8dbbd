/*
 * Gson-mapped entry of the activity_messages list in DynamicMessageItems. It carries an image, a
 * link, a title, an abstract, a creation time kept as the raw string, and an integer mid.
 */
package com.obterel.yuerbao.message.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class DynamicMessageItem extends ApiError {
    @Expose
    @SerializedName("img")
    public String mImg;

    @Expose
    @SerializedName("link")
    public String mLink;

    @Expose
    @SerializedName("abstract")
    public String mAbstract;

    @Expose
    @SerializedName("gmt_create")
    public String mGmtCreat;

    @Expose
    @SerializedName("mid")
    public int mMid;

    @Expose
    @SerializedName("title")
    public String mTitle;
}
