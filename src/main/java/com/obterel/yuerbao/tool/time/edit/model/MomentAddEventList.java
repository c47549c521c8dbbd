/*
 * Gson-mapped list of events read from the "events" key and exposed to the PageModel base through
 * getList.
 */
package com.obterel.yuerbao.tool.time.edit.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.PageModel;

import java.util.List;

public class MomentAddEventList extends PageModel<MomentAddFirstEvent>{

    @SerializedName(value = "events")
    public List<MomentAddFirstEvent> mEventList;

    @Override
    public List<MomentAddFirstEvent> getList() {
        return mEventList;
    }
}
