/*
 * Gson model of one daily repeating alarm: notification title, message, routing target, and an
 * epoch-millisecond time whose hour and minute set the daily firing.
 */
package com.obterel.yuerbao.hybrid.alarm;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class RepeatAlarm extends ApiError {

    @SerializedName("title")
    public String mTitle;
    @SerializedName("msg")
    public String mMsg;
    @SerializedName("target")
    public String mTarget;
    @SerializedName("alarmTime")
    public long mTime;
}
