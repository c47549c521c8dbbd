/*
 * Gson model of the share data returned after a moment action. It extends ApiError, so the same
 * object also carries the error fields. Each JSON key is set by @SerializedName. @Expose matters
 * only to a Gson built with excludeFieldsWithoutExposeAnnotation.
 */
package com.obterel.yuerbao.time.post.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ActionMomentResult extends ApiError {
    // 分享文案
    @Expose
    @SerializedName("share_title")
    public String mShareTitle;

    // 分享文案
    @Expose
    @SerializedName("share_content")
    public String mShareContent;

    // 分享跳转链接
    @Expose
    @SerializedName("share_target_url")
    public String mShareUrl;

    // 宝宝日常
    @Expose
    @SerializedName("baby_day")
    public String mBabyDay;

    // 特殊时间(如有)
    @Expose
    @SerializedName("special_day")
    public String mSpecialDay;

    // 分享文案（长版）
    @Expose
    @SerializedName("share_title_detail")
    public String mShareLongTitle;
}
