package com.obterel.yuerbao.im.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

/**
 * 聊天记录实体
 *
 */
public class IMHistoryMsg extends ApiError {

    /**
     * 发信人
     */
    @Expose
    @SerializedName("from_uid")
    public String fromUid;

    /**
     * 消息ID
     */
    @Expose
    @SerializedName("msg_id")
    public String msgId;

    /**
     * 消息内容
     */
    @Expose
    @SerializedName("xml")
    public String xml;

    /**
     * 发信时间
     */
    @Expose
    @SerializedName("msg_time")
    public String msgTime;

    /**
     * 收信人
     */
    @Expose
    @SerializedName("to_uid")
    public String toUid;

}
