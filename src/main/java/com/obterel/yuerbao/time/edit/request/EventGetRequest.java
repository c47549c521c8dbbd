/*
 * Request for paged MomentAddEventList data from yuerbao.time.event.get, with query parameter
 * api_v set to 3.
 */
package com.obterel.yuerbao.time.edit.request;

import com.obterel.yuerbao.time.edit.model.MomentAddEventList;
import com.valsaro.android.loader.PageRequest;

public class EventGetRequest extends PageRequest<MomentAddEventList> {

    public EventGetRequest() {
        setMethod("yuerbao.time.event.get");
        addQueryParam("api_v", 3);
    }

}
