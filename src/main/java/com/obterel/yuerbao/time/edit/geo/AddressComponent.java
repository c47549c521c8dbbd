/*
 * Gson model that holds the district and city of a reverse-geocode address component.
 */
package com.obterel.yuerbao.time.edit.geo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddressComponent {
    @SerializedName("district")
    @Expose
    public String district;

    @SerializedName("city")
    @Expose
    public String city;
}
