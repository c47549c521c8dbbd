/*
 * Gson-parsed result of sending a comment: the new comment's id plus whether and how to prompt
 * about changing member info.
 */
package com.obterel.yuerbao.time.home.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

/**
 * 发送评论结果
 */
public class SendCommentResult extends ApiError {
    @SerializedName("need_pop_change_member_info_content")
    public String mHintText;
    /**
     * Starts as true; Gson replaces it only when the response carries this key.
     */
    @SerializedName("need_pop_change_member_info")
    public boolean mNeedPop = true;
    @SerializedName("need_pop_change_member_info_target")
    public String mTarget;
    @SerializedName("comment_id")
    public long mNewCommentID;
}
