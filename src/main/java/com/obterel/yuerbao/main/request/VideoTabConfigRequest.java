/*
 * Requests the video tab configuration over HTTPS and parses the reply into a VideoTabConfigResult
 * of three flags.
 */
package com.obterel.yuerbao.main.request;

import com.obterel.yuerbao.main.model.VideoTabConfigResult;
import com.valsaro.android.net.BaseApiRequest;

public class VideoTabConfigRequest extends BaseApiRequest<VideoTabConfigResult> {
    public VideoTabConfigRequest() {
        setHttpsMode(true);
        setMethod("yuerbao.show.config.get");
    }
}
