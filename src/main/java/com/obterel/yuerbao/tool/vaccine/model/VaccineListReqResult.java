/*
 * Page result for the vaccine list request, where each page item is a group of vaccines sharing
 * one schedule date description.
 */
package com.obterel.yuerbao.tool.vaccine.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

public class VaccineListReqResult extends PageModel<VaccineListReqResult.ScheduleGroup>{

    /**
     * getList returns this list as it is, so the list is null when the schedule_list key is
     * absent.
     */
    @SerializedName("schedule_list")
    public List<ScheduleGroup> mScheduleLists;

    @Override
    public List<ScheduleGroup> getList() {
        return mScheduleLists;
    }

    public static class ScheduleGroup{

        @SerializedName("vaccines")
        public List<Vaccine> vaccines;

        @SerializedName("schedule_desc")
        public String scheduleDesc;//分组的日期描述

        @SerializedName("show_baby")
        public int showBaby;
    }
}
