/*
 * Gson response model for marking a vaccine, returning its vaccine_id, action and action_type as
 * ints.
 */
package com.obterel.yuerbao.tool.tool.vaccine.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

public class VaccineMarkResult extends BaseModel {

    @SerializedName("vaccine_id")
    public int mVaccineId;

    @SerializedName("action")
    public int mAction;

    @SerializedName("action_type")
    public int mActionType;
}
