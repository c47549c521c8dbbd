/*
 * Upload parameters taken from a server response: Gson copies each exposed JSON key into the
 * String field of the same name. Nothing is parsed or checked here, so expiration stays plain text
 * rather than a time value.
 */
package com.valsaro.android.upload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

public class UpyunParam extends BaseModel {

    @Expose
    @SerializedName("apps")
    public String apps;
    @Expose
    @SerializedName("policy")
    public String policy;
    @Expose
    @SerializedName("sign")
    public String sign;

    @Expose
    @SerializedName("file")
    public String file;

    // 过期时间
    @Expose
    @SerializedName("expiration")
    public String expiration;

    @Expose
    @SerializedName("uri")
    public String uri;

    @Expose
    @SerializedName("bucket")
    public String bucket;
}
