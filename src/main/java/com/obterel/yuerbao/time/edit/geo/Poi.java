/*
 * Gson model for one point of interest in a reverse-geocode result, with its name and address.
 */
package com.obterel.yuerbao.time.edit.geo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Poi {
    @SerializedName("addr")
    @Expose
    public String addr;

    @SerializedName("name")
    @Expose
    public String name;
}
