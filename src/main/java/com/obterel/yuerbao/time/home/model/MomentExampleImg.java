/*
 * Gson fills the title, subtitle, image list, text and target URL from JSON keys, and Parcelable
 * lets the object cross Android components in a Parcel. writeToParcel and the Parcel constructor
 * handle the five fields in one fixed order.
 */
package com.obterel.yuerbao.time.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 示例图
 */
public class MomentExampleImg implements Parcelable {

    @SerializedName("title")
    public String title;
    @SerializedName("sub_title")
    public String subTitle;
    @SerializedName("imgs")
    public List<String> imgs;
    @SerializedName("text")
    public String text;
    @SerializedName("target_url")
    public String targetUrl;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        // A null imgs list is written as a marker, and createStringArrayList turns it back into
        // null.
        dest.writeStringList(this.imgs);
        dest.writeString(this.text);
        dest.writeString(this.targetUrl);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reordering either side shifts
     * every later value.
     */
    protected MomentExampleImg(Parcel in) {
        this.title = in.readString();
        this.subTitle = in.readString();
        this.imgs = in.createStringArrayList();
        this.text = in.readString();
        this.targetUrl = in.readString();
    }

    public static final Creator<MomentExampleImg> CREATOR = new Creator<MomentExampleImg>() {
        @Override
        public MomentExampleImg createFromParcel(Parcel source) {
            return new MomentExampleImg(source);
        }

        @Override
        public MomentExampleImg[] newArray(int size) {
            return new MomentExampleImg[size];
        }
    };
}
