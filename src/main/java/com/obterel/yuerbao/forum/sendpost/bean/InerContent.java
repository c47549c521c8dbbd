/*
 * Holds one content piece, a type tag that defaults to "text" plus its content string, annotated
 * for Gson under the "type" and "content" keys and passed between Android components as a
 * Parcelable.
 */
package com.obterel.yuerbao.forum.sendpost.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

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
        dest.writeString(this.type);
        dest.writeString(this.content);
    }

    /**
     * Reads fields in the same order writeToParcel writes them, type then content; changing one
     * order without the other swaps the two strings.
     */
    protected InerContent(Parcel in) {
        this.type = in.readString();
        this.content = in.readString();
    }

    public static final Creator<InerContent> CREATOR = new Creator<InerContent>() {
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
