/*
 * Builds the open-auth API call, whose reply is parsed into AuthCodeData. setCode returns the
 * request itself, so the code can be chained after construction.
 */
package com.obterel.yuerbao.main.login.request;

import com.obterel.yuerbao.account.model.AuthCodeData;
import com.valsaro.android.net.BaseApiRequest;

/**
 * 第三方登录
 */
public class OpenAuthRequest extends BaseApiRequest<AuthCodeData> {
    public OpenAuthRequest() {
        setMethod("yuerbao.user.open.auth");
        setRequestType(2147483646);
    }

    public OpenAuthRequest setCode(String code) {
        addParam("code", code);
        return this;
    }
}
