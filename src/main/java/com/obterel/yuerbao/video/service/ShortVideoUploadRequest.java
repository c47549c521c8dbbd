/*
 * Builds the publish request for yuerbao.show.video.add from a draft whose uploads are done. It
 * sends the uploaded URLs, ids and video metadata as parameters.
 */
package com.obterel.yuerbao.video.service;

import android.text.TextUtils;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.DeviceUtils;
import com.valsaro.android.utils.TimeUtils;

public class ShortVideoUploadRequest extends BaseApiRequest<UploadVideoResult> {

    public ShortVideoUploadRequest(ShortVideoDraft item) {

        setMethod("yuerbao.show.video.add");
        setRequestType(2147483646);

        // Both URLs are sent only when non-empty.
        if (!TextUtils.isEmpty(item.videoUrl)) {
            addParam("video_url", item.videoUrl);
        }

        if (!TextUtils.isEmpty(item.coverImg)) {
            addParam("cover_img", item.coverImg);
        }

        addParam("origin_type", item.originType);
        addParam("desc", item.desc);
        addParam("time_video_id", item.timeVideoId);
        addParam("bid", item.bid);
        addParam("sync_to_moment", item.syncToMoment);
        addParam("vid", item.vid);
        // The shot time is the server clock in seconds, e.g. 12,345 ms gives 12.
        addParam("gmt_shot", TimeUtils.getServerTimeMillis() / 1000L);

        addParam("size", item.size);
        addParam("duration", item.duration);

        addParam("width", item.width);
        addParam("height", item.height);
        // Booleans go out as 1 or 0.
        addParam("edit_cover", item.editCover ? 1 : 0);
        addParam("mix_music", item.mixMusic ? 1 : 0);
        addParam("latitude", item.latitude);
        addParam("longitude", item.longitude);
        if (!TextUtils.isEmpty(item.videoCode)) {
            // The video code gets an underscore and the device's open UDID appended, e.g. abc
            // becomes abc_ followed by that id.
            addParam("video_code", item.videoCode + "_" + DeviceUtils.getOpenUdid(AndroidUtils.getAppContext()));
        }
        if (!TextUtils.isEmpty(item.activityId)) {
            addParam("activity_id", item.activityId);
        }
    }


}
