package com.obterel.yuerbao.tool.vaccine.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

/**
 * Same fields as VaccineChooseResult, but parsed as its own type.
 */
public class VaccineNoticeSwitchResult extends ApiError {
    @SerializedName("uid")
    public long mUid;

    @SerializedName("bid")
    public long mBid;

    @SerializedName("vaccine_id")
    public long mVaccineID;
}
