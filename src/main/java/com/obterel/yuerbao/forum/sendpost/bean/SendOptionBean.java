/*
 * Holds one poll option text under the JSON key "option" and parcels it as a single string;
 * SendPollBean builds these from plain strings and reads the option field back directly through
 * package access.
 */
package com.obterel.yuerbao.forum.sendpost.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SendOptionBean implements Parcelable {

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

    /**
     * Reads back the single string written by writeToParcel.
     */
    protected SendOptionBean(Parcel in) {
        this.option = in.readString();
    }

    public static final Creator<SendOptionBean> CREATOR = new Creator<SendOptionBean>() {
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
