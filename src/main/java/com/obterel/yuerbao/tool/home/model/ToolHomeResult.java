/*
 * Gson-mapped response for the tool home screen. It collects tools, daily recommendations and
 * reminders, hot posts, check-in state, growth animation data, search text and header images. The
 * hot post and recommendation lists may be absent and then stay null.
 */
package com.obterel.yuerbao.tool.home.model;

import com.obterel.yuerbao.tool.remind.model.RemindInfo;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

import java.util.List;

public class ToolHomeResult extends BaseModel {

    @SerializedName("type")
    public int mType;        //判断是否是妈妈权益/宝贝详情

    /**
     * Values for mType.
     */
    public static final int TYPE_YM = 1;
    public static final int TYPE_BABY = 2;

    // 工具列表
    @SerializedName("tools")
    public List<Tool> mTools;

    // 是否有更多工具
    @SerializedName("has_more_tool")
    public boolean mIsMoreTool;

    // 今日recommend,多类型传入,注意
    @SerializedName("today_recommends")
    public List<RecommendInfo> mRecommendInfos;

    // 今日提醒
    @SerializedName("today_reminders")
    public List<RemindInfo> mRemindInfo;

    // 热门动态,可能没有
    @SerializedName("hot_posts")
    public List<ForumPostData> mForumList;

    // 今日是否打卡
    @SerializedName("has_checkin")
    public boolean mHasCheckIn;

    // 成长列表头部动画
    @SerializedName("grow_change")
    public GrowthChange mGrowChange;

    @SerializedName("search_desc")
    public String mSearchDesc;

    @SerializedName("yunqi_img")
    public String mYunqiImg;

    @SerializedName("background_img")
    public String mBgImg;

    /**
     * Returns false whatever the lists hold, so no parsed result counts as empty by this check.
     */
    public boolean isEmpty() {
        return false;
    }

}
