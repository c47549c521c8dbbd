/*
 * Carries the bucket, policy, file, sign and uri strings of an upload as a BaseModel, with each
 * field marked for Gson and serialized under its own name.
 */
package com.valsaro.android.netlibrary.upload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

class UpyunParam extends BaseModel {
    @Expose
    @SerializedName("bucket")
    public String bucket;

    @Expose
    @SerializedName("policy")
    public String policy;

    @Expose
    @SerializedName("file")
    public String file;

    @Expose
    @SerializedName("sign")
    public String sign;

    @Expose
    @SerializedName("uri")
    public String uri;
}
