/*
 * Holds the four share fields Gson reads from a video detail and carries them between screens as a
 * Parcelable.
 */
package com.obterel.yuerbao.video.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Share card of a short video, filled from the detail's "share_info" object.
 */
public class ShortVideoShareInfo implements Parcelable {

    @SerializedName("share_img")
    public String img;

    @SerializedName("share_title")
    public String title;

    @SerializedName("share_desc")
    public String desc;

    @SerializedName("share_url")
    public String link;

    public ShortVideoShareInfo() {
    }

    protected ShortVideoShareInfo(Parcel in) {
        // Fields are read in the same order writeToParcel writes them (img, title, desc, link);
        // changing one order without the other mixes up the values.
        img = in.readString();
        title = in.readString();
        desc = in.readString();
        link = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(img);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(link);
    }

    /**
     * Parcel readers use this to rebuild the object through the Parcel constructor, and to create
     * typed arrays.
     */
    public static final Creator<ShortVideoShareInfo> CREATOR = new Creator<ShortVideoShareInfo>() {
        @Override
        public ShortVideoShareInfo createFromParcel(Parcel in) {
            return new ShortVideoShareInfo(in);
        }

        @Override
        public ShortVideoShareInfo[] newArray(int size) {
            return new ShortVideoShareInfo[size];
        }
    };
}
