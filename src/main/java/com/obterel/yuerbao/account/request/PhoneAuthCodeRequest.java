/*
 * Builds the yuerbao.user.code.send request; callers chain setType and setTel to fill in its two
 * parameters.
 */
package com.obterel.yuerbao.account.request;

import com.obterel.yuerbao.account.model.PhoneAuthCodeModel;
import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.utils.DesCipher;

/**
 * 请求服务器发送验证码
 */
public class PhoneAuthCodeRequest extends BaseApiRequest<PhoneAuthCodeModel> {

    public PhoneAuthCodeRequest(){
        setMethod("yuerbao.user.code.send");
        setRequestType(2147483646);
    }

    public PhoneAuthCodeRequest setType(String type){
        addParam("type",type);
        return this;
    }

    public PhoneAuthCodeRequest setTel(String tel){
        try {
            // The phone number goes through DesCipher.encryptDes; if that throws, tel is omitted
            // and the request is still returned.
            addParam("tel", DesCipher.encryptDes(tel));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }
}
