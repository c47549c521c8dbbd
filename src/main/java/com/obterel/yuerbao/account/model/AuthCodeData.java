/*
 * Gson model for the third-party authorization reply: ApiError status fields plus the returned
 * session, token and a nested nick and avatar record.
 */
package com.obterel.yuerbao.account.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

/**
 * 获得oauth2 code外层封装的对象
 */
public class AuthCodeData extends ApiError {
    @SerializedName("userinfo")
    public AuthUserInfo mUserInfo;

    @SerializedName("session")
    public String mSession;

    @SerializedName("token")
    public String mToken;

    /**
     * Nested record holding the authorized account's nick and avatar.
     */
    public static class AuthUserInfo {
        @SerializedName("nick")
        public String nick;

        @SerializedName("avatar")
        public String avatar;
    }
}
