/*
 * Paged request for the full background music list, configured entirely in the constructor and
 * decoded into ShortVideoMusicListResult.
 */
package com.valsaro.android.cameraview.music.request;

import com.valsaro.android.cameraview.music.model.ShortVideoMusicListResult;
import com.valsaro.android.loader.PageRequest;

public class MusicListRequest extends PageRequest<ShortVideoMusicListResult> {

    public MusicListRequest() {
        setRequestType(2147483646);
        setMethod("yuerbao.show.background.music.list");
    }
}
