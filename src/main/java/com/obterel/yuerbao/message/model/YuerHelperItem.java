/*
 * Gson-mapped helper message with an image URL, a target URL, a description, a creation time
 * string, a title and a msg_type. ACTIVITY_TYPE (1) and REMINED_TYPE (2) are constants for values
 * of mType.
 */
package com.obterel.yuerbao.message.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class YuerHelperItem extends ApiError {

    public static final int ACTIVITY_TYPE = 1;
    public static final int REMINED_TYPE = 2;
    @Expose
    @SerializedName("img_url")
    public String mImg;

    @Expose
    @SerializedName("target_url")
    public String mLink;

    @Expose
    @SerializedName("desc")
    public String mAbstract;

    @Expose
    @SerializedName("create_time")
    public String mGmtCreat;

    @Expose
    @SerializedName("msg_type")
    public int mType;

    @Expose
    @SerializedName("title")
    public String mTitle;
}
