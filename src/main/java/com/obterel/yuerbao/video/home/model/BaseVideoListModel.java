/*
 * Shared base for paged video list responses, adding the update count and the top bar text that
 * Gson fills from JSON.
 */
package com.obterel.yuerbao.video.home.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

public abstract class BaseVideoListModel extends PageModel {


  /**
   * 更新count
   */
  @SerializedName("update_count")
  public int mUpdateCount;

  /**
   * 描述文字（下拉箭头后 匹配的文案）
   */
  @SerializedName("topbar")
  public TopBarInfo mVideoUserPageTopBar;


}
