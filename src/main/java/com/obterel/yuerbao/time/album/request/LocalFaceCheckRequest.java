/*
 * Builds the local face check call for one image url, sent as query parameters and parsed into a
 * face check result.
 */
package com.obterel.yuerbao.time.album.request;

import com.obterel.yuerbao.time.album.model.TimeAlbumFaceCheckResult;
import com.valsaro.android.net.BaseApiRequest;

public class LocalFaceCheckRequest extends BaseApiRequest<TimeAlbumFaceCheckResult> {

    public LocalFaceCheckRequest(long infoId, String imgUrl) {
        setMethod("yuerbao.time.smart.local.face.check");
        // With infoId 0, info_id is left out and only img_url is sent.
        if (infoId != 0) {
            addQueryParam("info_id", infoId);
        }
        addQueryParam("img_url", imgUrl);
    }
}
