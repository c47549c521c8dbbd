/*
 * Describes one checkup entry parsed by Gson: its name, description, schedule value, done flag and
 * list of content blocks. It serves the content blocks as its list model and reports its time id
 * as the analytics id.
 */
package com.obterel.yuerbao.tool.tool.physical.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;
import com.valsaro.android.frame.model.ListModel;

import java.util.List;

/**
 * 体检详情
 */
public class PhysicalDetail extends BaseAnalyseModel implements ListModel<PhysicalContent> {

    public static final int STATUS_UNDO = 0;// status 标记是否执行
    public static final int STATUS_DONE = 1;
    @SerializedName("desc")
    public String mDesc;
    @SerializedName("time_id")
    public int mTimeId;
    @SerializedName("done")
    public int mDone;
    @SerializedName("content")
    public List<PhysicalContent> mContent;
    @SerializedName("name")
    public String mName;
    @SerializedName("gmt_schedule")
    public int mGmtSchedule;


    /**
     * True only when the done flag equals 1, so 0 and any other value count as not done.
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
    public String analyseId() {
        return String.valueOf(mTimeId);
    }

    @Override
    public String analyseRecomId() {
        return null;
    }
}
