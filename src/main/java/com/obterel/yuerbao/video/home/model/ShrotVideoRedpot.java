/*
 * Response for the red-dot check. Gson sets hasRedPot from follow_red_pot on top of the ApiError
 * fields.
 */
package com.obterel.yuerbao.video.home.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

/**
 * 发现页短视频新内容红点检测
 */
public class ShrotVideoRedpot extends ApiError {

  @Expose
  @SerializedName("follow_red_pot")
  public boolean hasRedPot;
}
