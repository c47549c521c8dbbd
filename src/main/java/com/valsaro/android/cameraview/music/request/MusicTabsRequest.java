/*
 * Request that fetches the available music tabs, decoded into MusicTabsResult, with no params
 * beyond the method name.
 */
package com.valsaro.android.cameraview.music.request;

import com.valsaro.android.cameraview.music.model.MusicTabsResult;
import com.valsaro.android.loader.PageRequest;

public class MusicTabsRequest extends PageRequest<MusicTabsResult> {

    public MusicTabsRequest() {
        setRequestType(Integer.MAX_VALUE);
        setMethod("yuerbao.show.background.music.tab.get");
    }
}
