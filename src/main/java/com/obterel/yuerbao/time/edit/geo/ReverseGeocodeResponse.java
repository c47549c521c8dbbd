package com.obterel.yuerbao.time.edit.geo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * ReverseGeocoder treats only status 0 with a non-null result as success.
 */
public class ReverseGeocodeResponse {
    @SerializedName("status")
    @Expose
    public int status;

    @SerializedName("result")
    @Expose
    public ReverseGeocodeResult result;
}
