package com.valsaro.android.netlibrary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The envelope of an answer read through HBNetRequest.
 */
public class BaseModel implements Serializable {
    @SerializedName("success")
    public boolean success;

    @SerializedName("message")
    public String message;
}
