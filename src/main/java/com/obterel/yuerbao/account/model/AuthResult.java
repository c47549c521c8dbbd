/*
 * Gson model for login and registration replies; AccountManagerImpl stores mSession as the
 * session, or mData when mSession is empty.
 */
package com.obterel.yuerbao.account.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

/**
 * 用户登录返回结果
 */
public class AuthResult extends ApiError {

    @SerializedName("data")
    public String mData;

    @SerializedName("session")
    public String mSession; //新的sessionId

    @SerializedName("yuerbao_code")
    public String mTarget;
}
