/*
 * Response model that adds to ApiError one integer read from the JSON key "mid".
 */
package com.valsaro.android.upload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class NotifyModel extends ApiError{

    @Expose
    @SerializedName("mid")
    public int mid;
}
