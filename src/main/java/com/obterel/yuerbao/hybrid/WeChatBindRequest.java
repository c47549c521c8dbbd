/*
 * Builds the API request that sends a WeChat authorization code under a bind method name. The code
 * is URL-encoded as UTF-8 and then DES-encrypted. When the code is empty or encoding fails, the
 * request goes out without a "code" parameter.
 */
package com.obterel.yuerbao.hybrid;

import android.text.TextUtils;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.DesCipher;

import java.net.URLEncoder;

public class WeChatBindRequest extends BaseApiRequest<ApiError> {

    public WeChatBindRequest(String authCode) {
        setMethod("yuerbao.user.open.app.bind");
        setRequestType(2147483646);
        if (!TextUtils.isEmpty(authCode)) {
            try {
                addParam("code", DesCipher.encryptDes(URLEncoder.encode(authCode, "utf-8")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
