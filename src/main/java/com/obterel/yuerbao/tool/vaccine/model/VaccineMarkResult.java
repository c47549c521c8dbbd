package com.obterel.yuerbao.tool.vaccine.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class VaccineMarkResult extends ApiError {

    /**
     * These fields use the same names as the mark request's parameters.
     */
    @SerializedName("action")
    public int mAction;

    @SerializedName("action_type")
    public int mActionType;

    @SerializedName("vaccine_id")
    public int mVaccineId;

}
