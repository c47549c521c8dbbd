/*
 * Page model for a response that carries either videos or recommended users, chosen by mDataType.
 * getList returns the active list. parse2VideoItemList wraps each element in a VideoItem of the
 * matching content type and carries the header fields over.
 */
package com.obterel.yuerbao.video.home.model;

import com.obterel.yuerbao.video.detail.model.ShortVideoDetail;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @description 视频列表
 */
public class VideoList extends BaseVideoListModel {

  /**
   * 视频列表
   */
  @SerializedName("videos")
  public List<ShortVideoDetail> mVideoList;
  /**
   * 推荐用户列表
   */
  @SerializedName("follow_users")
  public List<FollowUser> mFollowList;

  /**
   * 数据类型 0.视频内容 1.推荐用户
   */
  @SerializedName("data_type")
  public int mDataType;


  @Override
  public List getList() {
    // Any nonzero type selects mFollowList, for example 1. A type of 0 selects mVideoList. The
    // chosen list is null when its key was absent.
    return mDataType != 0 ? mFollowList : mVideoList;
  }

  /**
   * 转换为 VideoItemList（将客户端需要的数据，都转入其中）
   */
  public VideoItemList parse2VideoItemList() {
    VideoItemList videoItemList = new VideoItemList();
    // This takes the list through VideoItemList.getList, so it exists and the items added below go
    // into the returned object.
    List<VideoItem> videoItems = videoItemList.getList();
    // This test matches getList's choice, so each cast fits its list. A null chosen list yields
    // no items.
    if (getList() == null) {
      // nothing to convert
    } else if (mDataType == 0) {
      for (Object video : getList()) {
        VideoItem item = new VideoItem();
        item.mContentType = VideoItem.CONTENT_TYPE_VIDEO;
        item.mVideo = (ShortVideoDetail) video;
        videoItems.add(item);
      }
    } else {
      for (Object followUser : getList()) {
        VideoItem item = new VideoItem();
        item.mContentType = VideoItem.CONTENT_TYPE_RECOMMEND_USER;
        item.mRecommendUser = (FollowUser) followUser;
        videoItems.add(item);
      }
    }

    // The header fields are copied after the loop. The items point to the same video and user
    // objects, not copies.
    videoItemList.mUpdateCount = mUpdateCount;
    videoItemList.mVideoUserPageTopBar = mVideoUserPageTopBar;
    return videoItemList;
  }
}
