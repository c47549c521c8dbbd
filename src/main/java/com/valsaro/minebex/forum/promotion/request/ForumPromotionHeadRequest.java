/*
 * Builds a request for one promotion activity's header data, with the activity id sent as the
 * activity_id query parameter.
 */
package com.valsaro.minebex.forum.promotion.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.promotion.model.ForumPromotionHeadData;

public class ForumPromotionHeadRequest extends BaseApiRequest<ForumPromotionHeadData> {

    public ForumPromotionHeadRequest(String activityId) {
        setApiMethod("yuerbao.forum.activity.get");
        setActivityId(activityId);
    }

    /**
     * The constructor already calls this method, so a later call passes a second activity_id value
     * to addQueryParam.
     */
    public ForumPromotionHeadRequest setActivityId(String id) {
        addQueryParam("activity_id", id);
        return this;
    }
}
