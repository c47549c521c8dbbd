/*
 * Parcelable profile of a video author that Gson fills from JSON and Android passes between
 * components in a Parcel. The Parcel constructor and writeToParcel must keep the same field order.
 * canFollow derives the follow button state from followType.
 */
package com.obterel.yuerbao.video.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VideoUserInfo implements Parcelable {

  public static final Creator<VideoUserInfo> CREATOR = new Creator<VideoUserInfo>() {
    @Override
    public VideoUserInfo[] newArray(int size) {
      return new VideoUserInfo[size];
    }

    @Override
    public VideoUserInfo createFromParcel(Parcel in) {
      return new VideoUserInfo(in);
    }
  };
  /**
   * uid
   */
  @SerializedName("uid")
  public long uid;
  /**
   * 头像
   */
  @SerializedName("avatar")
  public String avatar;
  /**
   * 昵称
   */
  @SerializedName("nick")
  public String nick;
  /**
   * 0没有关注1.主动关注 2.互相关注 3.被关注
   */
  @SerializedName("follow_type")
  public int followType;
  /**
   * 是否是达人
   */
  @SerializedName("is_talent")
  public boolean isTalent;
  /**
   * 宝宝年龄， 展示用
   */
  @SerializedName("baby_age_text")
  public String babyAgeText;
  /**
   * 是否进入了season榜单
   */
  @SerializedName("in_billboard")
  public boolean inBillboard;
  @SerializedName("billboard_target_url")
  public String billboardTargetUrl;
  @SerializedName("total_score")
  public String totalScore;

  /**
   * The no-arg constructor leaves every field at its Java default: uid 0, followType 0, false
   * flags and null strings.
   */
  public VideoUserInfo() {
  }

  protected VideoUserInfo(Parcel in) {
    // Fields are read in this order: uid, avatar, nick, baby age text, follow type, the two flags,
    // then billboard URL and score. writeToParcel must match it.
    uid = in.readLong();
    avatar = in.readString();
    nick = in.readString();
    babyAgeText = in.readString();
    followType = in.readInt();
    // Booleans travel as single bytes. Any nonzero byte reads back as true.
    isTalent = in.readByte() != 0;
    inBillboard = in.readByte() != 0;
    billboardTargetUrl = in.readString();
    totalScore = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(uid);
    dest.writeString(avatar);
    dest.writeString(nick);
    dest.writeString(babyAgeText);
    dest.writeInt(followType);
    // Writes 1 for true and 0 for false, the bytes that the constructor tests against zero.
    dest.writeByte((byte) (isTalent ? 1 : 0));
    dest.writeByte((byte) (inBillboard ? 1 : 0));
    dest.writeString(billboardTargetUrl);
    dest.writeString(totalScore);
  }

  /**
   * 是否可以点击关注按钮
   */
  public boolean canFollow() {
    // Only followType 1 disables following. A value of 0, 2 or 3 returns true.
    return followType != 1;
  }
}
