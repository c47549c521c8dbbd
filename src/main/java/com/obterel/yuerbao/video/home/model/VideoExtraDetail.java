package com.obterel.yuerbao.video.home.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

/**
 * 首页附加信息
 *    包含是否有导购，导购Url
 */
public class VideoExtraDetail extends ApiError {

  /**
   * 是否有导购
   */
  @Expose
  @SerializedName("is_show_target")
  public boolean mIsShow;

  /**
   * 导购Url
   */
  @Expose
  @SerializedName("target_url")
  public String mUrl;
}
