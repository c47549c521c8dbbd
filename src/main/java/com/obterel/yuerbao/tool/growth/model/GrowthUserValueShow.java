/*
 * One display row in Growth.user_value_shows. The date, the measured height and weight and their
 * standard texts all arrive as ready-made strings.
 */
package com.obterel.yuerbao.tool.growth.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GrowthUserValueShow {

    @Expose
    @SerializedName("baby_day")
    public String date;

    @Expose
    @SerializedName("height_text")
    public String height;

    @Expose
    @SerializedName("weight_text")
    public String weight;

    @Expose
    @SerializedName("standard_height_text")
    public String heightStandard;

    @Expose
    @SerializedName("standard_weight_text")
    public String weightStandard;

    /**
     * Here suggest_type is read as an int, whereas GrowthSuggest holds the same key as a String.
     */
    @Expose
    @SerializedName("suggest_type")
    public int suggestId;

    @Expose
    @SerializedName("suggest_text")
    public String suggest;
}
