/*
 * Holds an API reply whose JSON "date" value Gson stores in mSate.
 */
package com.obterel.yuerbao.time.baby.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ConfinementDateResult extends ApiError {

    @SerializedName("date")
    public String mSate;
}
