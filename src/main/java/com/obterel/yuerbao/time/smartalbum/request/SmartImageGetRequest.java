/*
 * Builds the paged request for the smart album image call: a fixed request type, the API method
 * and api_v 5, plus an optional smart_id.
 */
package com.obterel.yuerbao.time.smartalbum.request;

import com.obterel.yuerbao.time.smartalbum.model.PictureRecommendsResult;
import com.valsaro.android.loader.PageRequest;

/**
 * 智能相册接口
 * 
 */
public class SmartImageGetRequest extends PageRequest<PictureRecommendsResult> {

    public SmartImageGetRequest(){
        setRequestType(Integer.MAX_VALUE);
        setApiMethod("yuerbao.time.smart.img.get");
        addParam("api_v", 5);
    }
    
    public SmartImageGetRequest setSmartId(int smartId) {
        // A zero or negative id leaves smart_id out of the parameters.
        if(smartId > 0) {
            addParam("smart_id", smartId);
        }
        return this;
    }

}
