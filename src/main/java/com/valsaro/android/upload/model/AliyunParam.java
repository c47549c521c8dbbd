/*
 * Holds upload parameters parsed from a server JSON response, with Gson mapping each field by its
 * @SerializedName key. AliyunParamRequest returns this type, and OssUploader reads the bucket,
 * save key, access key id and secret, and security token from it to sign and send one PUT.
 */
package com.valsaro.android.upload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

/**
 * 阿里云参数返回信息
 */
public class AliyunParam extends ApiError {

    // 上传后图片地址
    @Expose
    @SerializedName("uri")
    public String mUri;

    /**
     * First segment of the signed resource path, as in /bucket/saveKey.
     */
    @Expose
    @SerializedName("bucket")
    public String mBucket;

    // 返回上传是否成功
    @Expose
    @SerializedName("status_code")
    public String mStatusCode;

    /**
     * Goes into the Authorization header next to the signature.
     */
    @Expose
    @SerializedName("access_key_id")
    public String mAccessKeyId;

    /**
     * Signs the request string; it is never sent as a header.
     */
    @Expose
    @SerializedName("access_key_secret")
    public String mAccessKeySecret;

    @Expose
    @SerializedName("expiration")
    public String mExpiration;

    /**
     * Sent as a header and also written into the signed string, so both must be the same value.
     */
    @Expose
    @SerializedName("security_token")
    public String mSecurityToken;

    /**
     * Object key used in the signed resource path.
     */
    @Expose
    @SerializedName("save_key")
    public String mSaveKey;

    @Expose
    @SerializedName("file")
    public String mFile;

    /**
     * Keeps this default when the response has no upload_url, as long as Gson builds the object
     * through its no-argument constructor.
     */
    @Expose
    @SerializedName("upload_url")
    public String uploadUrl = "oss-cn-hangzhou.aliyuncs.com";

    @Override
    public String toString() {
        // Lists every declared field except uploadUrl; inherited ApiError fields are left out.
        final StringBuilder sb = new StringBuilder("AliyunParam{");
        sb.append("mUri='").append(mUri).append('\'');
        sb.append(", mBucket='").append(mBucket).append('\'');
        sb.append(", mStatusCode='").append(mStatusCode).append('\'');
        sb.append(", mAccessKeyId='").append(mAccessKeyId).append('\'');
        sb.append(", mAccessKeySecret='").append(mAccessKeySecret).append('\'');
        sb.append(", mExpiration='").append(mExpiration).append('\'');
        sb.append(", mSecurityToken='").append(mSecurityToken).append('\'');
        sb.append(", mSaveKey='").append(mSaveKey).append('\'');
        sb.append(", mFile='").append(mFile).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
