/*
 * A Gson-mapped response holding the uri, bucket, policy, sign and file strings, on top of
 * whatever fields ApiError declares.
 */
package com.valsaro.minebex.forum.promotion.voice.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class VoiceParamModel extends ApiError {
    @SerializedName("uri")
    public String uri;
    @SerializedName("bucket")
    public String bucket;
    @SerializedName("policy")
    public String policy;
    @SerializedName("sign")
    public String sign;
    @SerializedName("file")
    public String file;
}
