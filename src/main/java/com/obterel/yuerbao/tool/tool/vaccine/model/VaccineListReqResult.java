/*
 * Response for the full vaccine list: schedule_list holds groups, and each group has a
 * description, a showBaby flag and its vaccines.
 */
package com.obterel.yuerbao.tool.tool.vaccine.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.PageModel;

import java.util.List;

public class VaccineListReqResult extends PageModel<VaccineListReqResult.ScheduleGroup> {

    public static class ScheduleGroup {

        @SerializedName("schedule_desc")
        public String scheduleDesc;

        /**
         * A value of 1 means the group header should show the baby; any other value means it
         * should not.
         */
        @SerializedName("show_baby")
        public int showBaby;
        
        @SerializedName("vaccines")
        public List<Vaccine> vaccines;

    }

    @SerializedName("schedule_list")
    public List<ScheduleGroup> mScheduleLists;

    @Override
    public List<ScheduleGroup> getList() {
        return mScheduleLists;
    }

}
