/*
 * Gson model for one advertisement entry, built from JSON such as ad_id and template_name; only
 * @Expose fields are mapped, and the class also inherits ApiError's members.
 */
package com.valsaro.android.autumn.ad;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

/**
 * advertisement item model
 */

public class AutumnAdItemModel extends ApiError {
    @Expose
    @SerializedName("ad_id")
    public String mAdId;
    @Expose
    @SerializedName("template_name")
    public String mAdTemplateName;
    @Expose
    @SerializedName("ad_position")
    public String mAdPosition;
    @Expose
    @SerializedName("ad_name")
    public String mAdName;
}
