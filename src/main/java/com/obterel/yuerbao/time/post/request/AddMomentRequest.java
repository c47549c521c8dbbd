/*
 * Builds the parameters for the moment-add API call from one Moment, and BaseApiRequest sends it
 * and parses an AddMomentResult. The scalar fields are always sent. Event, region and content are
 * sent only when present. The media payload depends on the render type, and face info goes out as
 * a JSON array with one string per photo.
 */
package com.obterel.yuerbao.time.post.request;

import android.text.TextUtils;

import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.home.model.Photo;
import com.obterel.yuerbao.time.post.model.AddMomentResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valsaro.android.net.BaseApiRequest;

import java.util.ArrayList;
import java.util.List;

public class AddMomentRequest extends BaseApiRequest<AddMomentResult> {

    public AddMomentRequest(Moment moment) {
        setMethod("yuerbao.time.moment.add");
        setRequestType(Integer.MAX_VALUE - 1);
        addQueryParam("api_v", 7);
        addParam("visible_permission", moment.getVisiblePermissionType());
        addParam("gmt_record", moment.getRecordTime());
        addParam("type", moment.getRenderType());
        addParam("show_location", moment.getShowLocation());
        addParam("lat", Double.toString(moment.getLat()));
        addParam("lon", Double.toString(moment.getLon()));
        addParam("bid",moment.getBabyId());
        addParam("use_sticker", moment.useSticker ? 1 : 0);
        // The event is sent only with a non-empty name and a positive id; otherwise event_id is
        // sent as 0, so the key is always present.
        if (!TextUtils.isEmpty(moment.getEventName()) && moment.getEventId() > 0) {
            addParam("event_name", moment.getEventName());
            addParam("event_id", moment.getEventId());
        } else {
            addParam("event_id", 0);
        }
        if (!TextUtils.isEmpty(moment.getLocation())) {
            addParam("display_region", moment.getLocation());
        }
        if (!TextUtils.isEmpty(moment.getContent())) {
            addParam("content", moment.getContent());
        }
        //这个builder才会用withexpose注解生效
        Gson gson=new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        if (moment.getRenderType() == 1) {
            addParam("imgs", gson.toJson(moment.getPhotos()));
        } else if (moment.getRenderType() == 2) {
            addParam("video_info",gson.toJson(moment.getVideo().toJsonVideo()));
        }
        // Entries keep photo order, and a photo with no face info becomes an empty string. Two
        // photos where only the second has info give a two-element array whose first element is
        // "". This array is built for every render type.
        List<String> faceInfos = new ArrayList<>(moment.getPhotos().size());
        for (Photo photo : moment.getPhotos()) {
            faceInfos.add(TextUtils.isEmpty(photo.faceInfos) ? "" : photo.faceInfos);
        }
        addParam("st_face_infos", gson.toJson(faceInfos));
        addParam("to_video", moment.syncToShortVideo ? 1 : 0);

    }
}
