/*
 * Gson model of the gateway's time answer: the envelope fields plus the server time.
 */
package com.valsaro.android.net.time;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

/**
 * The server clock, in seconds.
 */
public class TimeStamp extends ApiError {
    @SerializedName("timestamp")
    public long mTimeStamp;
}
