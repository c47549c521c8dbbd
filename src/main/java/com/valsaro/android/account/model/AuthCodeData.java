/*
 * Gson model for a response that carries a session and a token, read from the JSON keys session
 * and token into mSession and mToken.
 */
package com.valsaro.android.account.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.nuwa.Hack;
import com.valsaro.android.netlibrary.model.BaseModel;

public class AuthCodeData extends BaseModel {

    @SerializedName("session")
    public String mSession;
    @SerializedName("token")
    public String mToken;

    public AuthCodeData() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }
}
