/*
 * Gson holder for the pull-down top bar: its display text and target URL.
 */
package com.obterel.yuerbao.video.home.model;

import com.google.gson.annotations.SerializedName;

/**
 * Video下拉刷新描述
 */
public class TopBarInfo {

  @SerializedName("content")
  public String content;
  @SerializedName("target_url")
  public String targetUrl;
}
