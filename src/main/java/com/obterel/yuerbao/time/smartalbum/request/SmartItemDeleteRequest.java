/*
 * Builds the request that deletes an item from a smart album, sending api_v 2 from its
 * constructor; each setter adds one parameter and returns the request so calls can be chained.
 */
package com.obterel.yuerbao.time.smartalbum.request;

import com.obterel.yuerbao.time.smartalbum.model.PictureRecommendsResult;
import com.valsaro.android.net.BaseApiRequest;

public class SmartItemDeleteRequest extends BaseApiRequest<PictureRecommendsResult> {

    public SmartItemDeleteRequest() {
        // 2147483646 is Integer.MAX_VALUE minus one, just below the request type the other smart
        // album requests set.
        setRequestType(2147483646);
        setApiMethod("yuerbao.time.smart.item.delete");
        addParam("api_v", 2);
    }

    public SmartItemDeleteRequest setSmartId(int smartId) {
        // A zero or negative id leaves smart_id out entirely, while the other setters send
        // whatever value they get, zero included.
        if (smartId > 0) {
            addParam("smart_id", smartId);
        }
        return this;
    }

    public SmartItemDeleteRequest setType(int type){
        addParam("type", type);
        return this;
    }

    public SmartItemDeleteRequest setBid(long bid){
        addParam("bid", bid);
        return this;
    }

    public SmartItemDeleteRequest setRecommendType(int recommendType){
        addParam("recommend_type", recommendType);
        return this;
    }

    public SmartItemDeleteRequest setAction(int action){
        addParam("action", action);
        return this;
    }
}
