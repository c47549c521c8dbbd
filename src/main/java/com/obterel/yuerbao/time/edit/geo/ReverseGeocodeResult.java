package com.obterel.yuerbao.time.edit.geo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * pois is filled because the request sends pois=1.
 */
public class ReverseGeocodeResult {
    @SerializedName("pois")
    @Expose
    public List<Poi> pois;

    @SerializedName("addressComponent")
    @Expose
    public AddressComponent addressComponent;
}
