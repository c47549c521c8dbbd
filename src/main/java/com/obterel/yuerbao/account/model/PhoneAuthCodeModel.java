/*
 * Gson model for the verification-code reply; a nonzero mAuthErrorCode makes AccountManagerImpl
 * skip its toast.
 */
package com.obterel.yuerbao.account.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

/**
 * 验证码返回结果
 */
public class PhoneAuthCodeModel extends ApiError {

    public static final int ERROR_PHONE_NUM_HAS_REGISTED = 1; //手机号已注册

    @SerializedName("junfeng")
    public int mAuthErrorCode; //1 手机号已注册
}
