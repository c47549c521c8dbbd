/*
 * Represents a poll attached to a post: a multiple value, a subject and its options. The
 * constructor wraps each option string in a SendOptionBean and getOptions unwraps them, so callers
 * deal only in strings. A null or empty option list is stored as null, and getOptions then returns
 * null, not an empty list.
 */
package com.obterel.yuerbao.forum.sendpost.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SendPollBean implements Parcelable {

    @SerializedName("multiple")
    private int multiple;
    @SerializedName("subject")
    private String subject;
    @SerializedName("options")
    private List<SendOptionBean> options;

    public SendPollBean(int multiple, String subject, List<String> options) {
        this.multiple = multiple;
        this.subject = subject;
        // For example, options ["A", "B"] become two SendOptionBean entries, while an empty list
        // leaves this.options null.
        if (options != null && !options.isEmpty()) {
            List<SendOptionBean> optionBeans = new ArrayList<>();
            for (String option : options) {
                optionBeans.add(new SendOptionBean(option));
            }
            this.options = optionBeans;
        }
    }

    public int getMultiple() {
        return multiple;
    }

    public String getSubject() {
        return subject;
    }

    public List<String> getOptions() {
        List<String> list = null;
        if (options != null && !options.isEmpty()) {
            list = new ArrayList<>();
            for (SendOptionBean option : options) {
                list.add(option.option);
            }
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.multiple);
        dest.writeString(this.subject);
        dest.writeList(this.options);
    }

    /**
     * Always creates a list before readList, so a poll read from a parcel has a non-null options
     * list even when the original had none; getOptions still returns null for it because it checks
     * isEmpty.
     */
    protected SendPollBean(Parcel in) {
        this.multiple = in.readInt();
        this.subject = in.readString();
        this.options = new ArrayList<SendOptionBean>();
        in.readList(this.options, SendOptionBean.class.getClassLoader());
    }

    public static final Creator<SendPollBean> CREATOR = new Creator<SendPollBean>() {
        @Override
        public SendPollBean createFromParcel(Parcel source) {
            return new SendPollBean(source);
        }

        @Override
        public SendPollBean[] newArray(int size) {
            return new SendPollBean[size];
        }
    };
}
