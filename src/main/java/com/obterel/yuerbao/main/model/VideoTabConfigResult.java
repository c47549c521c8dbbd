/*
 * Carries three video tab config flags over the base ApiError. All three carry @Expose, and a key
 * missing from the JSON leaves its primitive boolean false.
 */
package com.obterel.yuerbao.main.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class VideoTabConfigResult extends ApiError {

    /**
     * 是否展示视频的tab
     */
    @Expose
    @SerializedName("display_show_tab")
    public boolean disPlayVideoTab;

    /**
     * 是否是白名单种子用户
     */
    @Expose
    @SerializedName("is_white_seed")
    public boolean isWhiteSeed;

    @Expose
    @SerializedName("is_worker")
    public boolean isWorker;

}
