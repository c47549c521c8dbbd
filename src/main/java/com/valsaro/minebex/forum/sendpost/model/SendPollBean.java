/*
 * A poll attached to a post: a multiple flag, a subject and a list of options. The constructor
 * turns plain strings into SendOptionBean entries and getOptionTexts turns them back. Gson writes
 * the fields under the names shown, and the Parcelable methods carry the poll between components.
 */
package com.valsaro.minebex.forum.sendpost.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * "post_poll": {
 * "multiple": 1,
 * "subject": "投票标题",
 * "options": [
 * {
 * "option": "已读！"
 * },
 * {
 * "option": "已读！"
 * }
 * ]
 * }
 */
public class SendPollBean implements Parcelable {

    @SerializedName("multiple")
    private int multiple;

    @SerializedName("subject")
    private String subject;

    @SerializedName("options")
    private List<SendOptionBean> options;

    public int getMultiple() {
        return multiple;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * 获取选项文本列表，没有选项时返回null。
     */
    public List<String> getOptionTexts() {
        // Null and empty options both give null rather than an empty list, so callers must check;
        // for example, a poll built from an empty item list returns null here.
        if (options == null || options.isEmpty()) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (SendOptionBean option : options) {
            list.add(option.option);
        }
        return list;
    }

    public SendPollBean(int multiple, String subject, List<String> itemLists) {
        this.multiple = multiple;
        this.subject = subject;
        // A null or empty item list leaves options null, so Gson omits the key. Two strings give
        // two SendOptionBean entries in the same order.
        if (itemLists != null && !itemLists.isEmpty()) {
            List<SendOptionBean> list = new ArrayList<>();
            for (String value : itemLists) {
                list.add(new SendOptionBean(value));
            }
            this.options = list;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.multiple);
        dest.writeString(this.subject);
        // writeList stores each option together with its class name, which readList below resolves
        // with SendOptionBean's class loader.
        dest.writeList(this.options);
    }

    protected SendPollBean(Parcel in) {
        this.multiple = in.readInt();
        this.subject = in.readString();
        // The list is created before readList fills it, so options is non-null after unparcelling;
        // an empty result still makes getOptionTexts return null.
        this.options = new ArrayList<>();
        in.readList(this.options, SendOptionBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<SendPollBean> CREATOR = new Parcelable.Creator<SendPollBean>() {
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
