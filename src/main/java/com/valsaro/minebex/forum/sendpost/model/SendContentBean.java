/*
 * Builds the rich body of a post: a section whose content is a list of InerContent text nodes.
 * createWithText or addText grows that list, Gson writes it in the JSON shape shown below, and the
 * Parcelable methods carry it between components.
 */
package com.valsaro.minebex.forum.sendpost.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * content bean
 * <p>
 * "post_rich_content": {
 * "type": "section",
 * "content": [
 * {
 * "type": "text",
 * "content": "文本信息"
 * }
 * ]
 * }
 */
public class SendContentBean implements Parcelable {

    @Expose
    @SerializedName("type")
    public String type = "section";

    @Expose
    @SerializedName("content")
    public List<InerContent> content;

    public static SendContentBean createWithText(String content) {
        SendContentBean bean = new SendContentBean();
        bean.addText(content);
        return bean;
    }

    public void addText(String text) {
        // The list is created lazily, so a bean made with the no-arg constructor and never given
        // text keeps content null, and Gson's default settings then leave the key out.
        if (content == null) {
            content = new ArrayList<>();
        }
        content.add(new InerContent(text));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        // writeTypedList stores each node through InerContent.writeToParcel without class names,
        // so the reader must use createTypedArrayList with InerContent.CREATOR; a null list is
        // written as null and read back as null.
        dest.writeTypedList(this.content);
    }

    public SendContentBean() {
    }

    protected SendContentBean(Parcel in) {
        this.type = in.readString();
        this.content = in.createTypedArrayList(InerContent.CREATOR);
    }

    public static final Parcelable.Creator<SendContentBean> CREATOR = new Parcelable
            .Creator<SendContentBean>() {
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
