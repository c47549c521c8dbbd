/*
 * Page model whose getList hands back the events array; the list is null when Gson finds no events
 * key.
 */
package com.obterel.yuerbao.tool.time.edit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.PageModel;

import java.util.List;

public class MomentEvents extends PageModel<MomentEvent> {

    /**
     * Gson includes this field even when configured to skip fields without Expose.
     */
    @Expose
    @SerializedName("events")
    public List<MomentEvent> mEventList;

    @Override
    public List<MomentEvent> getList() {
        return mEventList;
    }

}
