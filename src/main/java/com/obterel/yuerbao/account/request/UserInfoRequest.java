/*
 * Builds the yuerbao.user.get request, always sending api_v as 4 and setting no request type of
 * its own.
 */
package com.obterel.yuerbao.account.request;

import com.obterel.yuerbao.account.model.UserInfo;
import com.valsaro.android.net.BaseApiRequest;

public class UserInfoRequest extends BaseApiRequest<UserInfo>{

    public UserInfoRequest(){
        addParam("api_v",4);
        setMethod("yuerbao.user.get");
    }

}
