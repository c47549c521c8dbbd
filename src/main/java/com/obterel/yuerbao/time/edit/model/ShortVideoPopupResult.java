/*
 * API response for the short-video popup, with a nested popup object and an integer duration.
 */
package com.obterel.yuerbao.time.edit.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

/**
 * 短视频弹窗
 */
public class ShortVideoPopupResult extends ApiError {
    @SerializedName("popup")
    public Popup popup;
    @SerializedName("duration")
    public int duration;

    public class Popup {

    }
}
