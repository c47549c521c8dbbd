/*
 * Builds the moment-update API call for an existing moment, keyed by its moment id, and parses an
 * ActionMomentResult. It sends the same core fields as the add request but no api_v, sticker,
 * face-info or to_video parameters. Its video is serialized directly rather than through
 * toJsonVideo.
 */
package com.obterel.yuerbao.time.post.request;

import android.text.TextUtils;

import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.post.model.ActionMomentResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valsaro.android.net.BaseApiRequest;

public class UpdateMomentRequest extends BaseApiRequest<ActionMomentResult> {

    public UpdateMomentRequest(Moment moment) {
        setMethod("yuerbao.time.moment.update");
        setRequestType(Integer.MAX_VALUE - 1);
        addParam("moment_id", moment.getMomentId());
        addParam("visible_permission", moment.getVisiblePermissionType());
        addParam("gmt_record", moment.getRecordTime());
        addParam("type", moment.getRenderType());
        addParam("show_location", moment.getShowLocation());
        addParam("lat", Double.toString(moment.getLat()));
        addParam("lon", Double.toString(moment.getLon()));
        addParam("bid", moment.getBabyId());
        // Unlike the add request, nothing is sent when the event is incomplete, so the server
        // receives neither event key.
        if (!TextUtils.isEmpty(moment.getEventName()) && moment.getEventId() > 0) {
            addParam("event_name", moment.getEventName());
            addParam("event_id", moment.getEventId());
        }
        if (!TextUtils.isEmpty(moment.getLocation())) {
            addParam("display_region", moment.getLocation());
        }
        if (!TextUtils.isEmpty(moment.getContent())) {
            addParam("content", moment.getContent());
        }
        //这个builder才会用withexpose注解生效
        Gson gson=new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        // Only render types 1 and 2 attach media; any other type sends neither imgs nor
        // video_info.
        if (moment.getRenderType() == 1) {
            addParam("imgs", gson.toJson(moment.getPhotos()));
        } else if (moment.getRenderType() == 2) {
            addParam("video_info",gson.toJson(moment.getVideo()));
        }
    }
}
