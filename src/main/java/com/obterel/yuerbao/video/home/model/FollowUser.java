package com.obterel.yuerbao.video.home.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @description 推荐用户model
 */
public class FollowUser {

  /**
   * 用户id
   */
  @SerializedName("uid")
  public long userId;
  /**
   * 用户昵称
   */
  @SerializedName("nick")
  public String nickName;
  /**
   * 用户头像
   */
  @SerializedName("avatar")
  public String avatarUrl;
  /**
   * 关注关系
   */
  @SerializedName("follow_type")
  public int followType;
  /**
   * 是否是达人
   */
  @SerializedName("is_talent")
  public boolean isTalent;
  /**
   * 视频列表
   */
  @SerializedName("videos")
  public List<Video> videos;
}
