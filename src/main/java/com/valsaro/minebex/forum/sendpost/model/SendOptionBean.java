/*
 * Single poll option that wraps one string, named option in JSON and parcelled as that one string;
 * SendPollBean builds these from plain text.
 */
package com.valsaro.minebex.forum.sendpost.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * "option": "已读！"
 */
public class SendOptionBean implements Parcelable {

    /**
     * The field is package-private so that SendPollBean, in the same package, can read the text
     * directly in getOptionTexts, since there is no getter.
     */
    @SerializedName("option")
    String option;

    public SendOptionBean(String option) {
        this.option = option;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.option);
    }

    protected SendOptionBean(Parcel in) {
        // Reads back the single string that writeToParcel wrote.
        this.option = in.readString();
    }

    public static final Parcelable.Creator<SendOptionBean> CREATOR = new Parcelable
            .Creator<SendOptionBean>() {
        @Override
        public SendOptionBean createFromParcel(Parcel source) {
            return new SendOptionBean(source);
        }

        @Override
        public SendOptionBean[] newArray(int size) {
            return new SendOptionBean[size];
        }
    };
}
