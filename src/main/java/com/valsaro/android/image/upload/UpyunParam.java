/*
 * Carries five string fields for an upload request (bucket, uri, sign, policy, file). Each is
 * marked @Expose and mapped by @SerializedName to a JSON key of the same name, so Gson reads and
 * writes them under those keys.
 */
package com.valsaro.android.image.upload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;
import com.valsaro.android.nuwa.Hack;

class UpyunParam extends BaseModel {

    @Expose
    @SerializedName("bucket")
    public String bucket;
    @Expose
    @SerializedName("uri")
    public String uri;
    @Expose
    @SerializedName("sign")
    public String sign;
    @Expose
    @SerializedName("policy")
    public String policy;
    @Expose
    @SerializedName("file")
    public String file;

    UpyunParam() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }
}
