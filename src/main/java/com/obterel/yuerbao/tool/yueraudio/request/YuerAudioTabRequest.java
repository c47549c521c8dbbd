/*
 * Request for the method yuerbao.mom.audio.tab.list, typed to a YuerAudioTabList result and
 * sending no parameters.
 */
package com.obterel.yuerbao.tool.yueraudio.request;

import com.obterel.yuerbao.tool.yueraudio.model.YuerAudioTabList;
import com.valsaro.android.net.BaseApiRequest;

public class YuerAudioTabRequest extends BaseApiRequest<YuerAudioTabList> {

    public YuerAudioTabRequest() {
        setMethod("yuerbao.mom.audio.tab.list");
    }
}
