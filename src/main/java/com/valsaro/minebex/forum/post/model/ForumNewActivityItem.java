/*
 * Holds one activity post, with its ids, text, image, deadline, participant count, status and the
 * users who joined.
 */
package com.valsaro.minebex.forum.post.model;

import com.obterel.yuerbao.account.model.UserInfo;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class ForumNewActivityItem extends ApiError{
    public static final int TYPE_IMG = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_POST = 3;

    public static final int ACTIVITY_STATUS_NOT_START = 0;
    public static final int ACTIVITY_STATUS_ING = 1;
    public static final int ACTIVITY_STATUS_END = 2;

    @SerializedName("post_id")
    public int mPostId;//":1441,
    @SerializedName("title")
    public String mTitle;//":"活动标题",
    @SerializedName("excerpt")
    public String mExcerpt;//":"图文贴内容",
    @SerializedName("img")
    public String mImg;//":"图片地址",
    @SerializedName("deadline")
    public String mDeadline;//":"截止时间",
    @SerializedName("partake_cnt")
    public String mPartakeCount;//":"参与用户数量",
    /**
     * An absent activity_status parses as 0, so the item reads as ACTIVITY_STATUS_NOT_START, not
     * as unknown.
     */
    @SerializedName("activity_status")
    public int mActivityStatus;//":0,活动状态(0:未开始/1:进行中/2:已结束)
    @SerializedName("activity_id")
    public int mActivityId;//":1473
    /**
     * Null when join_users is absent.
     */
    @SerializedName("join_users")
    public List<UserInfo> mUsers;
    /**
     * Parsed apart from the numeric mActivityStatus, and nothing here keeps the two in step.
     */
    @SerializedName("status_name")
    public String mStatusName;//(未开始,进行中,已结束)
    @SerializedName("display_type")
    public int mDisplayType;



}
