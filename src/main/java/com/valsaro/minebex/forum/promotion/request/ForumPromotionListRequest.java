/*
 * Builds a request for the response list of one promotion activity. The constructor sets the API
 * method, the activity id and the sort order. The comment-id setters are optional and can be
 * chained, because each setter returns this.
 */
package com.valsaro.minebex.forum.promotion.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.promotion.model.ForumPromotionListData;

public class ForumPromotionListRequest extends BaseApiRequest<ForumPromotionListData> {


    public ForumPromotionListRequest(String activityId, int sortType) {
        setApiMethod("yuerbao.forum.activity.response.list");
        setActivityId(activityId);
        setSortBy(sortType);
    }

    public ForumPromotionListRequest setActivityId(String id) {
        addQueryParam("activity_id", id);
        return this;
    }

    /**
     * The sort type goes through unchecked as an int query parameter.
     */
    public ForumPromotionListRequest setSortBy(int type) {
        addQueryParam("sort_by", type);
        return this;
    }

    /**
     * The constructor never calls this setter, so first_comment_id is sent only when a caller adds
     * it. The same holds for comment_id below.
     */
    public ForumPromotionListRequest setFirstCommentId(String commentId) {
        addQueryParam("first_comment_id", commentId);
        return this;
    }

    public ForumPromotionListRequest setCommentId(String commentId) {
        addQueryParam("comment_id", commentId);
        return this;
    }
}
