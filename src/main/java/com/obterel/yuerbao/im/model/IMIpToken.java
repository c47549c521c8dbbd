/*
 * Gson model for the IM server IP list and token, extending ApiError. The token arrives nested: an
 * object under "token" whose own "token" key holds the string, so readers go through
 * mIMToken.token.
 */
package com.obterel.yuerbao.im.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.GsonUtils;

import java.util.List;

/**
 * IM的TOKEN和IP数据实体
 *
 *
 */
public class IMIpToken extends ApiError {

    /**
     * IM的IP数据
     */
    @Expose
    @SerializedName("im_ips")
    public List<String> mImIps;

    /**
     * IM的token
     */
    @Expose
    @SerializedName("token")
    public IMToken mIMToken;

    /**
     * token信息
     *
     */
    public static class IMToken {
        /**
         * Null when the nested object lacks the key, and unreachable when mIMToken itself is null.
         */
        @Expose
        @SerializedName("token")
        public String token;
    }

    /**
     * Serialises this whole object to JSON through GsonUtils, keeping the nested token shape.
     */
    public String toJsonString(){
        return GsonUtils.toJson(this);
    }

}
