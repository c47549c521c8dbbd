/*
 * Gson model that holds only the hotfix string of the system config.
 */
package com.obterel.yuerbao.config;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class Config extends ApiError {
    @SerializedName("hotfix")
    public String hotfix;
}
