/*
 * One point in Growth's series, holding an int day key and a float measurement read from a
 * key/value pair.
 */
package com.obterel.yuerbao.tool.growth.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 宝宝成长数据
 */
public class GrowthUserValue {
    @Expose
    @SerializedName("key")
    public int day;

    @Expose
    @SerializedName("value")
    public float value;
}
