/*
 * Builds the quick-access API call, whose reply is parsed into AuthCodeData. Each setter adds one
 * named parameter and returns this, so tel, code and token can be chained after the constructor.
 */
package com.obterel.yuerbao.main.login.request;

import com.obterel.yuerbao.account.model.AuthCodeData;
import com.valsaro.android.net.BaseApiRequest;

/**
 * 快捷登录
 */
public class QuickAccessRequest extends BaseApiRequest<AuthCodeData> {

    public QuickAccessRequest() {
        setMethod("yuerbao.user.quick.access");
        setRequestType(2147483646);
    }

    public QuickAccessRequest setTel(String tel) {
        addParam("tel", tel);
        return this;
    }

    public QuickAccessRequest setCode(String code) {
        addParam("code", code);
        return this;
    }

    public QuickAccessRequest setToken(String token) {
        addParam("token", token);
        return this;
    }
}
