package com.obterel.yuerbao.tool.physical.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;
import com.valsaro.android.loader.ListProvider;

import java.util.List;

/**
 * Gson model for one examination item, mapping its content list, time id, name, description, done
 * state and scheduled time. It also supplies the list and analytics ids used by the loader and
 * tracking.
 */
public class PhysicalDetail extends BaseAnalyseModel implements ListProvider<PhysicalContent>{

    @SerializedName("content")
    public List<PhysicalContent> mContent;
    @SerializedName("time_id")
    public int mTimeId;
    @SerializedName("desc")
    public String mDesc;
    @SerializedName("name")
    public String mName;
    @SerializedName("done")
    public int mDone;
    @SerializedName("gmt_schedule")
    public int mGmtSchedule;

    public static final int STATUS_UNDO = 0;
    public static final int STATUS_DONE = 1;

    /**
     * True only for state 1. Both 0 and the -1 produced by `toggleDone` count as not done.
     */
    public boolean hasDone() {
        return mDone == STATUS_DONE;
    }

    @Override
    public List<PhysicalContent> getList() {
        return mContent;
    }

    @Override
    public String analyseIdName() {
        return "physical_id";
    }

    @Override
    public String analyseRecomId() {
        return null;
    }

    @Override
    public String analyseId() {
        return String.valueOf(mTimeId);
    }
}
