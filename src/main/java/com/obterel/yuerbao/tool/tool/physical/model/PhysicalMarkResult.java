/*
 * Holds the "time_id" string from a mark response; the field is package-private.
 */
package com.obterel.yuerbao.tool.tool.physical.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

public class PhysicalMarkResult extends BaseModel {

    @SerializedName("time_id")
    String mTimeId;
}
