package com.obterel.yuerbao.video.home.request;

import com.obterel.yuerbao.video.home.model.VideoExtraDetail;
import com.valsaro.android.net.BaseApiRequest;

/**
 * Extra information of the video home: whether to show the ranking entry, and its URL.
 */
public class VideoExtraDetailRequest extends BaseApiRequest<VideoExtraDetail> {

    public VideoExtraDetailRequest() {
        setMethod("yuerbao.show.homepage.extra.get");
    }
}
