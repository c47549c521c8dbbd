/*
 * Requests splash data, parsed into a SplashResult with image, size and target URL fields.
 */
package com.obterel.yuerbao.main.request;

import com.obterel.yuerbao.main.model.SplashResult;
import com.valsaro.android.net.BaseApiRequest;

public class SplashRequest extends BaseApiRequest<SplashResult>
{

    public SplashRequest()
    {
        setMethod("yuerbao.user.splash.get");
        setRequestType(Integer.MAX_VALUE);
    }

}
