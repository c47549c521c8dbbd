/*
 * Paged request for responses to an activity. The activity id and sort order are sent as query
 * parameters, and the reply is parsed into ForumPromotionListData.
 */
package com.valsaro.minebex.forum.promotion.request;

import com.valsaro.android.loader.PageRequest;
import com.valsaro.minebex.forum.promotion.model.ForumPromotionListData;

public class ActivityResponseListRequest extends PageRequest<ForumPromotionListData> {

    public ActivityResponseListRequest(String id,int sortBy){
        setMethod("yuerbao.forum.activity.response.list");
        setActivityId(id);
        setSortBy(sortBy);
    }
    public ActivityResponseListRequest setActivityId(String id){
        this.addQueryParam("activity_id",id);
        return this;
    }
    /**
     * The sort value is passed through unchecked; the accepted values are decided by the server.
     */
    public ActivityResponseListRequest setSortBy(int sortBy){
        this.addQueryParam("sort_by",sortBy);
        return this;
    }
}
