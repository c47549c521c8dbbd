/*
 * Builds the yuerbao.user.open.app.auth request from a source name and an external auth code.
 */
package com.obterel.yuerbao.account.request;

import com.obterel.yuerbao.account.model.AuthCodeData;
import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.utils.DesCipher;

import java.net.URLEncoder;

public class OpenAppAuthRequest extends BaseApiRequest<AuthCodeData> {

    public OpenAppAuthRequest(String source, String auth_code){
        setMethod("yuerbao.user.open.app.auth");
        setRequestType(2147483646);

        addParam("source",source);
        try {
            // The code is URL-encoded as UTF-8 before encryption; on any failure the code
            // parameter is left out.
            addParam("code",DesCipher.encryptDes(URLEncoder.encode(auth_code,"utf-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
