/*
 * Gson-mapped guide image holding an image string and a target URL, parcelable so it can be passed
 * between Android components.
 */
package com.obterel.yuerbao.time.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MomentGuideImg implements Parcelable{

    @SerializedName("img")
    public String image;
    @SerializedName("target_url")
    public String targetUrl;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
        dest.writeString(this.targetUrl);
    }

    /**
     * Reads image and then targetUrl, the order writeToParcel writes them; swapping either side
     * swaps the two values.
     */
    protected MomentGuideImg(Parcel in) {
        this.image = in.readString();
        this.targetUrl = in.readString();
    }

    public static final Parcelable.Creator<MomentGuideImg> CREATOR = new Parcelable.Creator<MomentGuideImg>() {
        @Override
        public MomentGuideImg createFromParcel(Parcel source) {
            return new MomentGuideImg(source);
        }

        @Override
        public MomentGuideImg[] newArray(int size) {
            return new MomentGuideImg[size];
        }
    };
}
