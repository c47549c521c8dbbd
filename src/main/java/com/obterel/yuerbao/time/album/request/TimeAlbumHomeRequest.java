/*
 * Paged request for the album home page; it always sends api_v 2 and parses the reply into
 * TimeAlbumHomeResult.
 */
package com.obterel.yuerbao.time.album.request;

import com.obterel.yuerbao.time.album.model.TimeAlbumHomeResult;
import com.valsaro.android.loader.PageRequest;

public class TimeAlbumHomeRequest extends PageRequest<TimeAlbumHomeResult> {

    public TimeAlbumHomeRequest() {
        setMethod("yuerbao.time.album.home.get");
        addParam("api_v", 2);
    }
}
