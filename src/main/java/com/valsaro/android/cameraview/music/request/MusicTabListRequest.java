/*
 * Paged request for the background music of a single tab, sent as the tab_id param; results decode
 * into the same ShortVideoMusicListResult as the full list.
 */
package com.valsaro.android.cameraview.music.request;

import com.valsaro.android.cameraview.music.model.ShortVideoMusicListResult;
import com.valsaro.android.loader.PageRequest;

public class MusicTabListRequest extends PageRequest<ShortVideoMusicListResult> {

    public MusicTabListRequest(int tabId) {
        setRequestType(Integer.MAX_VALUE);
        setMethod("yuerbao.show.background.music.tab.list");
        addParam("tab_id", tabId);
    }
}
