/*
 * Page of selectable events parsed from "events" and exposed to the paging loader through getList.
 */
package com.obterel.yuerbao.time.edit.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

public class MomentAddEventList extends PageModel<MomentAddFirstEvent> {
    @SerializedName("events")
    public List<MomentAddFirstEvent> mEventList;
    /**
     * Returns the parsed list as is, which is null if the response lacks "events".
     */
    @Override
    public List<MomentAddFirstEvent> getList() {
        return mEventList;
    }
}
