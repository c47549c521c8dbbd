/*
 * Gson response model for a reminder switch change, returning the vaccine_id, bid and uid fields
 * as longs.
 */
package com.obterel.yuerbao.tool.tool.vaccine.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

/**
 * 设置疫苗的提醒开关接口
 */
public class VaccineNoticeSwitchResult extends BaseModel{

    @SerializedName("vaccine_id")
    public long mVaccineID;
    
    @SerializedName("bid")
    public long mBid;
    
    @SerializedName("uid")
    public long mUid;
}
