/*
 * Gson model for one integer code read from the JSON key junfeng; ERROR_PHONE_NUM_HAS_REGISTED
 * names the value that marks an already registered phone number.
 */
package com.valsaro.android.account.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.nuwa.Hack;
import com.valsaro.android.netlibrary.model.BaseModel;

public class PhoneAuthCodeModel extends BaseModel {
    // 1 表示手机号已经注册过, 0表示没有注册过
    public static final int ERROR_PHONE_NUM_HAS_REGISTED = 1;
    @SerializedName("junfeng")
    public int mAuthErrorCode;

    public PhoneAuthCodeModel() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

}
