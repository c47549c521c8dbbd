/*
 * One JSON key/value pair, holding an int day and its display label, as listed in Growth's x_maps
 * and y_maps.
 */
package com.obterel.yuerbao.tool.growth.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GrowthMapEntry {
    @Expose
    @SerializedName("key")
    public int day;

    @Expose
    @SerializedName("value")
    public String label;
}
