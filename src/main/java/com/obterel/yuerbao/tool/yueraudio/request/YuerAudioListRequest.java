/*
 * Paged request for the method yuerbao.mom.audio.list that yields a YuerAudioItemList.
 */
package com.obterel.yuerbao.tool.yueraudio.request;

import com.obterel.yuerbao.tool.yueraudio.model.YuerAudioItemList;
import com.valsaro.android.loader.PageRequest;

public class YuerAudioListRequest extends PageRequest<YuerAudioItemList> {

    public YuerAudioListRequest(int age, int id) {
        setMethod("yuerbao.mom.audio.list");
        // Each parameter is sent only when positive; zero or a negative value leaves it out of the
        // request.
        if (age > 0) {
            addParam("age", age);
        }
        if (id > 0) {
            addParam("audio_id", id);
        }
    }

}
