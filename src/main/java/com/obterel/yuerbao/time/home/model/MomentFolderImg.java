/*
 * Gson-mapped folder image entry, parcelable so it can be passed between Android components. The
 * parcel holds the id, video flag, duration and URL in a fixed order, which the Parcel constructor
 * reads back.
 */
package com.obterel.yuerbao.time.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 文件夹图片
 */
public class MomentFolderImg implements Parcelable {

    @SerializedName("img_id")
    public long imageId;
    @SerializedName("is_video")
    public boolean isVideo;
    @SerializedName("duration")
    public int duration;
    @SerializedName("img_url")
    public String imgUrl;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.imageId);
        // The flag is written as byte 1 or 0, and the constructor treats any nonzero byte as true.
        dest.writeByte(this.isVideo ? (byte) 1 : (byte) 0);
        dest.writeInt(this.duration);
        dest.writeString(this.imgUrl);
    }

    protected MomentFolderImg(Parcel in) {
        this.imageId = in.readLong();
        this.isVideo = in.readByte() != 0;
        this.duration = in.readInt();
        this.imgUrl = in.readString();
    }

    /**
     * Android looks up the static CREATOR field to rebuild a MomentFolderImg from a Parcel and to
     * allocate typed arrays.
     */
    public static final Creator<MomentFolderImg> CREATOR = new Creator<MomentFolderImg>() {
        @Override
        public MomentFolderImg createFromParcel(Parcel source) {
            return new MomentFolderImg(source);
        }

        @Override
        public MomentFolderImg[] newArray(int size) {
            return new MomentFolderImg[size];
        }
    };
}
