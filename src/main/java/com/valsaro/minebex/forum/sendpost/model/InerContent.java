/*
 * One text node of a rich post body, written to JSON by Gson as type plus content and passed
 * between Android components as a Parcelable. type defaults to "text", and the public constructor
 * sets only content. @Expose affects Gson only when the Gson instance is built to require it.
 */
package com.valsaro.minebex.forum.sendpost.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * inner content
 * <p>
 * {
 * "type": "text",
 * "content": "文本信息"
 * }
 */
public class InerContent implements Parcelable {

    @Expose
    @SerializedName("type")
    public String type = "text";

    @Expose
    @SerializedName("content")
    public String content;

    public InerContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes type before content, so the Parcel constructor must read the two strings in this
        // same order or the fields swap.
        dest.writeString(this.type);
        dest.writeString(this.content);
    }

    protected InerContent(Parcel in) {
        this.type = in.readString();
        this.content = in.readString();
    }

    public static final Parcelable.Creator<InerContent> CREATOR = new Parcelable
            .Creator<InerContent>() {
        @Override
        public InerContent createFromParcel(Parcel source) {
            return new InerContent(source);
        }

        @Override
        public InerContent[] newArray(int size) {
            return new InerContent[size];
        }
    };
}
