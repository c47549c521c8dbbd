/*
 * Wraps a list of text pieces in a block typed "section"; ofText or addText fill it, and the list
 * is created lazily, so it stays null until the first piece is added. It parcels as the type
 * string followed by a typed list of InerContent.
 */
package com.obterel.yuerbao.forum.sendpost.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SendContentBean implements Parcelable {

    @Expose
    @SerializedName("type")
    public String type = "section";
    @Expose
    @SerializedName("content")
    public List<InerContent> content;

    public static SendContentBean ofText(String content) {
        SendContentBean contentBean = new SendContentBean();
        contentBean.addText(content);
        return contentBean;
    }

    /**
     * Creates the list on first use, so a bean made with the no-arg constructor and never given
     * text keeps content null.
     */
    public void addText(String content) {
        if (this.content == null) {
            this.content = new ArrayList<>();
        }
        this.content.add(new InerContent(content));
    }

    public SendContentBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeTypedList(this.content);
    }

    /**
     * Uses InerContent.CREATOR to rebuild the list written by writeTypedList; a null list written
     * out reads back as null.
     */
    protected SendContentBean(Parcel in) {
        this.type = in.readString();
        this.content = in.createTypedArrayList(InerContent.CREATOR);
    }

    public static final Creator<SendContentBean> CREATOR = new Creator<SendContentBean>() {
        @Override
        public SendContentBean createFromParcel(Parcel source) {
            return new SendContentBean(source);
        }

        @Override
        public SendContentBean[] newArray(int size) {
            return new SendContentBean[size];
        }
    };
}
