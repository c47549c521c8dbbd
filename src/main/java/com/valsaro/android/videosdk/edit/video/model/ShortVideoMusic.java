/*
 * Holds one music track as a Parcelable. Gson fills it from the JSON keys resource_id, list_id,
 * title, url and tag. It extends ApiError, so the same object also carries whatever fields that
 * class declares.
 */
package com.valsaro.android.videosdk.edit.video.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

/**
 * 音乐数据
 */
public class ShortVideoMusic extends ApiError implements Parcelable{
    /**
     * The overridden createFromParcel and newArray pass their calls to the typed helpers, so
     * callers get ShortVideoMusic instances and arrays.
     */
    public static final Creator<ShortVideoMusic> CREATOR=new Creator() {
        public ShortVideoMusic createShortVideoMusic(Parcel in) {
            return new ShortVideoMusic(in);
        }

        public ShortVideoMusic[] newShortVideoMusicArray(int size) {
            return new ShortVideoMusic[size];
        }

        @Override
        public Object[] newArray(int size) {
            return this.newShortVideoMusicArray(size);
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return this.createShortVideoMusic(source);
        }
    };

    // 音频id
    @SerializedName("resource_id")
    public int id;
    // 音频列表id
    @SerializedName("list_id")
    public String no;

    // 音频名称
    @SerializedName("title")
    public String name;
    //音频地址
    @SerializedName("url")
    public String url;

    @SerializedName("tag")
    public String tag;

    /**
     * Reads id as an int and then no, name, url and tag as strings, exactly as writeToParcel
     * writes them. A new field has to go in the same position on both sides.
     */
    protected ShortVideoMusic(Parcel in) {
        id = in.readInt();
        no = in.readString();
        name = in.readString();
        url = in.readString();
        tag = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(no);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(tag);
    }
}
