/*
 * Parcelable model of a short-video activity entry that Gson fills from the JSON keys on its
 * fields and Android passes between components in a Parcel. CREATOR rebuilds each instance through
 * the protected Parcel constructor, which must read fields in the order writeToParcel writes them.
 */
package com.obterel.yuerbao.video.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ShortVideoActivity implements Parcelable {

  public static final Creator<ShortVideoActivity> CREATOR = new Creator<ShortVideoActivity>() {
    @Override
    public ShortVideoActivity[] newArray(int size) {
      return new ShortVideoActivity[size];
    }

    @Override
    public ShortVideoActivity createFromParcel(Parcel in) {
      return new ShortVideoActivity(in);
    }
  };
  /**
   * 活动名称
   */
  @SerializedName("activity_name")
  public String activityName;
  /**
   * 活动id
   */
  @SerializedName("activity_id")
  public long activityId;
  /**
   * 活动已参与用户数描述
   */
  @SerializedName("partake_count_txt")
  public String partakeCountText;
  /**
   * 活动封面图片
   */
  @SerializedName("cover_img")
  public String coverImg;
  /**
   * 底部提示图片
   */
  @SerializedName("bottom_img")
  public String bottomImg;

  protected ShortVideoActivity(Parcel in) {
    // The id is read first, then the four strings. If this order or the one in writeToParcel
    // changes alone, fields come back scrambled.
    activityId = in.readLong();
    activityName = in.readString();
    partakeCountText = in.readString();
    coverImg = in.readString();
    bottomImg = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes the id, then name, count text, cover and bottom image. Keep this in step with the
    // Parcel constructor.
    dest.writeLong(activityId);
    dest.writeString(activityName);
    dest.writeString(partakeCountText);
    dest.writeString(coverImg);
    dest.writeString(bottomImg);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
