package com.obterel.yuerbao.time.smartalbum.request;

import com.obterel.yuerbao.time.smartalbum.model.SmartAlbumRandomStickerResult;
import com.valsaro.android.net.BaseApiRequest;

public class SmartSourceGetRequest extends BaseApiRequest<SmartAlbumRandomStickerResult> {
    
    public SmartSourceGetRequest(){
        setRequestType(Integer.MAX_VALUE);
        setApiMethod("yuerbao.time.smart.source.get");
        // Unlike the other smart album requests, api_v goes here through addQueryParam, not
        // addParam.
        addQueryParam("api_v", 2);
    }

}
