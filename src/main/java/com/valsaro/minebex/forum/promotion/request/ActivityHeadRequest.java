/*
 * Builds the call that fetches an activity's header, with the activity id as a query parameter;
 * the reply is parsed into ForumPromotionHeadData.
 */
package com.valsaro.minebex.forum.promotion.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.promotion.model.ForumPromotionHeadData;

public class ActivityHeadRequest extends BaseApiRequest<ForumPromotionHeadData> {
    public ActivityHeadRequest(String id){
        setMethod("yuerbao.forum.activity.get");
        setActivityId(id);
    }
    /**
     * Returns this so calls can be chained.
     */
    public ActivityHeadRequest setActivityId(String id){
        this.addQueryParam("activity_id",id);
        return this;
    }

}
