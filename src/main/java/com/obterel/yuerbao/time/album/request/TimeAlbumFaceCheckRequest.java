/*
 * Builds the face check call for a stored image, passing its id as the img_id query parameter.
 */
package com.obterel.yuerbao.time.album.request;

import com.obterel.yuerbao.time.album.model.TimeAlbumFaceCheckResult;
import com.valsaro.android.net.BaseApiRequest;

public class TimeAlbumFaceCheckRequest extends BaseApiRequest<TimeAlbumFaceCheckResult> {

    public TimeAlbumFaceCheckRequest(long imgId) {
        setMethod("yuerbao.time.smart.face.check");
        addQueryParam("img_id", imgId);
    }
}
