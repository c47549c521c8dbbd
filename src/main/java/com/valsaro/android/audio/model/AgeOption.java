package com.valsaro.android.audio.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

/** One entry of the baby-age menu of the recommendation page. */
public class AgeOption extends BaseModel {
    @SerializedName("age")
    public int age;
    @SerializedName("name")
    public String name;
}
