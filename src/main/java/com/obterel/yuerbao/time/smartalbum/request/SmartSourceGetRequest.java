package com.obterel.yuerbao.time.smartalbum.request;

import com.obterel.yuerbao.time.smartalbum.model.SmartAlbumRandomStickerResult;
import com.valsaro.android.net.BaseApiRequest;

public class SmartSourceGetRequest extends BaseApiRequest<SmartAlbumRandomStickerResult> {
    
    public SmartSourceGetRequest(){
        setPriority(Integer.MAX_VALUE);
        setApiMethod("yuerbao.time.smart.source.get");
        // Unlike the other smart album requests, api_v goes here through addUrlParam, not
        // addParam.
        addUrlParam("api_v", 2);
    }

}
