/*
 * Paged request for an activity's videos, filtered by activity id and tab type. The page size is
 * set to Integer.MAX_VALUE, the largest int.
 */
package com.obterel.yuerbao.video.activity.request;

import com.obterel.yuerbao.video.home.model.VideoList;
import com.valsaro.android.loader.PageRequest;

public class ActivityVideoListRequest extends PageRequest<VideoList> {

    public ActivityVideoListRequest(long activityId, int tabType) {
        setPageSize(Integer.MAX_VALUE);
        addParam("activity_id", activityId);
        addParam("tab_type", tabType);
        setMethod("yuerbao.show.activity.video.list");
    }
}
