/*
 * Gson response model for choosing a vaccine, holding the vaccine_id, bid and uid fields as longs.
 */
package com.obterel.yuerbao.tool.tool.vaccine.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

public class VaccineChooseResult extends BaseModel {

    @SerializedName("vaccine_id")
    public long mVaccineID;

    @SerializedName("bid")
    public long mBid;

    @SerializedName("uid")
    public long mUid;

}
