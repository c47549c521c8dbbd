/*
 * Page model whose list holds VideoItem entries. getList replaces a missing items array with an
 * empty, growable list, so callers can add items and never get null.
 */
package com.obterel.yuerbao.video.home.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class VideoItemList extends BaseVideoListModel {

  /**
   * 列表数据
   */
  @SerializedName("items")
  public List<VideoItem> mVideoList;

  @Override
  public List<VideoItem> getList() {
    if (mVideoList == null) {
      mVideoList = new ArrayList<>(0);
    }
    return mVideoList;
  }
}
