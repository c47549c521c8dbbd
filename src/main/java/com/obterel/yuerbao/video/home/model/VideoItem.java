/*
 * One entry of the home feed. mContentType says which of mVideo, mRecommendUser or mActivity
 * carries the data, and a new item defaults to video. The analyse methods report this type and the
 * video id.
 */
package com.obterel.yuerbao.video.home.model;

import com.obterel.yuerbao.video.detail.model.ShortVideoDetail;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;

public class VideoItem extends BaseAnalyseModel {

  /**
   * 视频列表
   */
  public static final int CONTENT_TYPE_VIDEO = 1;

  /**
   * 活动模块
   */
  public static final int CONTENT_TYPE_ACTIVITY = 2;
  /**
   * 推荐用户模块
   */
  public static final int CONTENT_TYPE_RECOMMEND_USER = 3;

  /**
   * 类型 1.视频列表3.推荐用户列表
   */
  @SerializedName("content_type")
  public int mContentType = CONTENT_TYPE_VIDEO;
  /**
   * 展示的视频内容
   */
  @SerializedName("video")
  public ShortVideoDetail mVideo;
  /**
   * 推荐用户
   */
  @SerializedName("recommend_user")
  public FollowUser mRecommendUser;

  /**
   * 活动模块展示数据
   */
  @SerializedName("show_activity")
  public ShortVideoActivity mActivity;

  @Override
  public String analyseRecomId() {
    // The recommend id is the content type as text, for example "3" for a recommended-user item.
    return Integer.toString(mContentType);
  }

  @Override
  public String analyseId() {
    // Items without a video, such as recommended users, report "0" rather than failing on null.
    return mVideo != null ? String.valueOf(mVideo.videoId) : "0";
  }

  @Override
  public String analyseIdName() {
    return "ids";
  }
}
