/*
 * Gson-mapped system message with an integer message_id, a long creation time, text content, and a
 * status whose values STATE_UNREAD (0) and STATE_READ (1) name.
 */
package com.obterel.yuerbao.message.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class SystemMessageItem extends ApiError {
    public static final int STATE_UNREAD = 0;
    public static final int STATE_READ = 1;

    @Expose
    @SerializedName("message_id")
    public int mid;

    @Expose
    @SerializedName("gmt_create")
    public long gmtCreate;

    @Expose
    @SerializedName("content")
    public String content;

    @Expose
    @SerializedName("status")
    public int status;   //0-未读 1-已读
}
