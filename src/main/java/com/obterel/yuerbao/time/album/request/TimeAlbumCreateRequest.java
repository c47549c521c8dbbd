/*
 * Builds the album create call for one bid; its reply is parsed into the same TimeAlbumHomeResult
 * model as the home page.
 */
package com.obterel.yuerbao.time.album.request;

import com.obterel.yuerbao.time.album.model.TimeAlbumHomeResult;
import com.valsaro.android.net.BaseApiRequest;

public class TimeAlbumCreateRequest extends BaseApiRequest<TimeAlbumHomeResult> {
    public TimeAlbumCreateRequest(long bid) {
        setMethod("yuerbao.time.album.create");
        addParam("bid", bid);
        setRequestType(2147483646);
    }
}
