/*
 * Gson model for an authorization result. The JSON key session fills mSession and the key
 * yuerbao_code fills mTarget, and absent keys leave them null.
 */
package com.valsaro.android.account.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.nuwa.Hack;
import com.valsaro.android.netlibrary.model.BaseModel;

/**
 * 授权结果
 */
public class AuthResult extends BaseModel{

    @SerializedName("session")
    public String mSession;
    @SerializedName("yuerbao_code")
    public String mTarget;

    public AuthResult() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

}
