/*
 * Holds one vaccine entry as Gson fills it from the server's JSON, mapping each snake_case key
 * onto a public field. The int flags become booleans through the accessor methods, which treat
 * only the value 1 as true, so 0 or any other number reads as false. As a list row it reports kind
 * 2. For the analysis base class it identifies itself by its vaccine id, under the name
 * vaccine_id.
 */
package com.obterel.yuerbao.tool.vaccine.model;

import com.obterel.yuerbao.tool.physical.model.PhysicalContent;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;

import java.util.List;

/**
 * 单个疫苗
 */
public class Vaccine extends BaseAnalyseModel implements UiTypeItem{

    @SerializedName("vaccine_id")
    public int mVaccineId;//疫苗id

    @SerializedName("name")
    public String mName;//疫苗名字

    @SerializedName("time_desc")
    public String mTimesDesc;//疫苗注射次数和时间描述

    @SerializedName("gmt_schedule")
    public long mGmtSchedule;//实际计划的疫苗时间戳，

    @SerializedName("done")
    public int mDone;//是否已经完成，1为完成

    @SerializedName("switch_status")
    public int mRemindStatus;//通知状态 1为开

    @SerializedName("need_highlight")
    public int mNeedHightLight;//是否需要高亮，1为高亮

    @SerializedName("gmt_schedule_desc")
    public String mScheduleDateDesc;//计划日期描述

    /**
     * Uses the physical-check tool's content type; VaccineDetailReqResult hands this list out as
     * its page items.
     */
    @SerializedName("content")
    public List<PhysicalContent> mContentList;//单个疫苗详情介绍内容。

    @SerializedName("necessary")
    public int mNecessary;//是否是必打疫苗。1-必打

    @SerializedName("is_chosen")
    public int mHadChosen;//是否已选择，1为已选

    @SerializedName("free")
    public int mFree;//是否免费，1免费

    public Vaccine(){

    }

    public boolean hasDone(){
        return mDone == 1;
    }

    public boolean hadChosen(){
        return mHadChosen == 1;
    }

    public boolean hasRemind(){
        return mRemindStatus == 1;
    }

    public boolean isNecessary(){
        return mNecessary == 1;
    }

    public boolean isFree(){
        return mFree == 1;
    }

    public boolean needHightLightText(){
        return mNeedHightLight == 1;
    }

    @Override
    public int getUiType() {
        return 2;//疫苗条目
    }

    @Override
    public String analyseId() {
        return String.valueOf(mVaccineId);
    }

    @Override
    public String analyseIdName() {
        return "vaccine_id";
    }

    @Override
    public String analyseRecomId() {
        // No recommendation id is reported for vaccines.
        return null;
    }
}
