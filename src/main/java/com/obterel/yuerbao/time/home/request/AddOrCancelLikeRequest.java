/*
 * Builds a like or unlike call for one moment: true selects the add method and false the delete
 * method. Both send the same moment_id and a fixed type of 1.
 */
package com.obterel.yuerbao.time.home.request;

import com.obterel.yuerbao.time.home.model.AddOrCancelLikeResult;
import com.valsaro.android.net.BaseApiRequest;

/**
 * 点赞请求
 *
 */
public class AddOrCancelLikeRequest extends BaseApiRequest<AddOrCancelLikeResult> {

    public AddOrCancelLikeRequest(String momentId, boolean isLiked) {
        if(isLiked){
            setMethod("yuerbao.time.like.add");
        } else {
            setMethod("yuerbao.time.like.delete");
        }
        setRequestType(2147483646);
        addParam("moment_id", momentId);
        addParam("type",1);
    }
}
