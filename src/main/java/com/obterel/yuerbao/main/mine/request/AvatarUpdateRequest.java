/*
 * Builds the API call that updates the user's avatar. It sends the avatar string as a parameter
 * and expects only an ApiError-shaped result.
 */
package com.obterel.yuerbao.main.mine.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class AvatarUpdateRequest extends BaseApiRequest<ApiError>
{

    public AvatarUpdateRequest(String avatar)
    {
        setBaseUrl("https://api.parenting.example/gw/route");
        setMethod("minebex.user.avatar.update");
        addParam("avatar", avatar);
        setRequestType(2147483646);
    }
    
}
