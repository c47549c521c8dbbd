/*
 * Gson model for a registration response that carries only the session string read from the JSON
 * key session.
 */
package com.valsaro.android.account.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.nuwa.Hack;
import com.valsaro.android.netlibrary.model.BaseModel;

public class RegisterData extends BaseModel {

    @SerializedName("session")
    public String mSession;

    public RegisterData() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }
}
