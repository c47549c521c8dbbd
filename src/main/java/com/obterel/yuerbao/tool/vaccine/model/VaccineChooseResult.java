/*
 * Reply to the vaccine choose request, carrying uid, bid and vaccine id alongside the ApiError
 * fields.
 */
package com.obterel.yuerbao.tool.vaccine.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class VaccineChooseResult extends ApiError {
    @SerializedName("uid")
    public long mUid;

    @SerializedName("bid")
    public long mBid;

    @SerializedName("vaccine_id")
    public long mVaccineID;
}
