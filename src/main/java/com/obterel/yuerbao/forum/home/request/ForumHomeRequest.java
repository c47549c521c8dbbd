/*
 * Builds the forum homepage API request, sending first_entry and the user's "province city" region
 * as body parameters and api_v=2 as a URL parameter.
 */
package com.obterel.yuerbao.forum.home.request;

import com.obterel.yuerbao.forum.home.model.ForumHomeReqResult;
import com.valsaro.android.frame.BaseRequest;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.yuerbaobase.utils.LocationHelper;

public class ForumHomeRequest extends BaseRequest<ForumHomeReqResult>{
    public ForumHomeRequest(int first_entry){
        setApiMethod("yuerbao.forum.homepage.get");
        addParam("first_entry", first_entry);
        // String.format writes a null province or city as the text "null", for example "null
        // Hangzhou".
        String region = String.format("%s %s", LocationHelper.getInstance().getProvince(), LocationHelper.getInstance().getCity());
        LogUtils.debug("ForumHomeRequest","region : " + region);
        addParam("region",region);
        addUrlParam("api_v",2);
    }
}
