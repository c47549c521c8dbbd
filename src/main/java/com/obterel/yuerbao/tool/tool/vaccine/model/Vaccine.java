/*
 * Gson model for one vaccine row in the list. The server sends its flags as ints, and each boolean
 * accessor counts only the value 1 as true. The class also provides the vaccine id and its key
 * name for analytics.
 */
package com.obterel.yuerbao.tool.tool.vaccine.model;

import com.obterel.yuerbao.tool.tool.physical.model.PhysicalContent;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;

import java.util.List;

public class Vaccine extends BaseAnalyseModel implements VaccineItem {

    @SerializedName("vaccine_id")
    public int mVaccineId;

    @SerializedName("name")
    public String mName;

    @SerializedName("gmt_schedule")
    public long mGmtSchedule;

    @SerializedName("content")
    public List<PhysicalContent> mContentList;

    @SerializedName("free")
    public int mFree;

    @SerializedName("necessary")
    public int mNecessary;

    @SerializedName("time_desc")
    public String mTimesDesc;

    @SerializedName("gmt_schedule_desc")
    public String mScheduleDateDesc;

    @SerializedName("is_chosen")
    public int mHadChosen;

    @SerializedName("switch_status")
    public int mRemindStatus;

    @SerializedName("need_highlight")
    public int mNeedHightLight;

    // 是否进行
    @SerializedName("done")
    public int mDone;

    public boolean hasDone() {
        // Only exactly 1 counts as done. Zero, any other value, or a missing field (Gson leaves
        // the int at 0) all give false.
        return mDone == 1;
    }

    public boolean hadChosen() {
        return mHadChosen == 1;
    }

    public boolean hasRemind() {
        return mRemindStatus == 1;
    }

    public boolean isNecessary() {
        return mNecessary == 1;
    }
    
    public boolean isFree() {
        return mFree == 1;
    }

    @Override
    public int getUiType() {
        // Every vaccine reports the same UI type, the constant 2.
        return 2;
    }

    @Override
    public String analyseId() {
        // The analytics id is the numeric vaccine id as text, paired with the key name
        // "vaccine_id"; no recommendation id is given (null).
        return String.valueOf(mVaccineId);
    }

    @Override
    public String analyseIdName() {
        return "vaccine_id";
    }

    @Override
    public String analyseRecomId() {
        return null;
    }

    public boolean needHightLightText() {
        return mNeedHightLight == 1;
    }
}
