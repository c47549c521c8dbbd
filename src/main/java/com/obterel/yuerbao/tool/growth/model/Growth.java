/*
 * Holds the height or weight curve that GrowthListRequest returns, filled by Gson through each
 * @SerializedName key. The axis ranges arrive as int min, max and step values, the axis labels as
 * key/label lists, and the plotted series as lists of day and value points.
 */
package com.obterel.yuerbao.tool.growth.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

/**
 * 身高或体重的成长曲线数据
 */
public class Growth extends ApiError {

    @Expose
    @SerializedName("x_min")
    public int x_min;

    @Expose
    @SerializedName("x_max")
    public int x_max;

    @Expose
    @SerializedName("x_step")
    public int x_step;

    @Expose
    @SerializedName("y_min")
    public int y_min;

    @Expose
    @SerializedName("y_max")
    public int y_max;

    @Expose
    @SerializedName("y_step")
    public int y_step;


    @Expose
    @SerializedName("help_url")
    public String help_url;

    /**
     * x_maps and y_maps pair an int key with a text label, so an axis position can be shown as
     * text rather than as the raw number.
     */
    @Expose
    @SerializedName("x_maps")
    public List<GrowthMapEntry> x_maps;

    @Expose
    @SerializedName("y_maps")
    public List<GrowthMapEntry> y_maps;

    @Expose
    @SerializedName("scope_ups")
    public List<GrowthUserValue> scope_ups;

    @Expose
    @SerializedName("scope_downs")
    public List<GrowthUserValue> scope_downs;

    @Expose
    @SerializedName("user_values")
    public List<GrowthUserValue> user_values;

    @Expose
    @SerializedName("user_value_shows")
    public List<GrowthUserValueShow> user_value_shows;

    /**
     * This is a plain int, so a missing key leaves it at 0, as with the other int fields.
     */
    @Expose
    @SerializedName("today")
    public int today;
}
