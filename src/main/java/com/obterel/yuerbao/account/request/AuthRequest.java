/*
 * Builds the yuerbao.user.auth request; callers chain one of the two passport setters, which adds
 * the encrypted credentials, before sending it.
 */
package com.obterel.yuerbao.account.request;

import com.obterel.yuerbao.account.model.AuthResult;
import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.utils.DesCipher;

/**
 * yuerbao  鉴权的请求
 */
public class AuthRequest extends BaseApiRequest<AuthResult> {

    public AuthRequest(){
        setMethod("yuerbao.user.auth");
        setRequestType(2147483646);
    }

    public AuthRequest setPassport(String user, String pwd){
        try {
            // Name and password are joined by three spaces before encryption; if encryption
            // throws, no passport parameter is added but the request is still returned.
            addParam("passport", DesCipher.encryptDes(user+"   "+pwd));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 手机校验时调用
     */
    public  AuthRequest setPassportTel(String user, String pwd){
        try {
            // Same as setPassport, with a trailing tel field appended to mark the phone check.
            addParam("passport", DesCipher.encryptDes(user+"   "+pwd+"   tel"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

}
