package com.obterel.yuerbao.tool.growth.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GrowthUserValueShow {

    @Expose
    @SerializedName("baby_day")
    public String babyDay;

    @Expose
    @SerializedName("height_text")
    public String heightText;

    @Expose
    @SerializedName("weight_text")
    public String weightText;

    @Expose
    @SerializedName("standard_height_text")
    public String standardHeightText;

    @Expose
    @SerializedName("standard_weight_text")
    public String standardWeightText;

    @Expose
    @SerializedName("suggest_type")
    public int suggestType;

    @Expose
    @SerializedName("suggest_text")
    public String suggestText;
}
