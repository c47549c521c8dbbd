package com.obterel.yuerbao.im.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

/**
 * 聊天记录返回数据结构
 *
 */
public class IMHistoryMsgResponse extends ApiError {

    /**
     * 消息列表
     */
    @Expose
    @SerializedName("im_message_lists")
    public List<IMHistoryMsg> historyMsgList;
}
