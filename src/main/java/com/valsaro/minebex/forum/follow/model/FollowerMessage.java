/*
 * A follower notification entry with its timestamp, mapped from JSON by Gson and passed between
 * components as a Parcelable. writeToParcel writes uid, nick, avatar, time and followType in a
 * fixed order. The Parcel constructor reads them back in that same order, so both must change
 * together. Note that time travels as a long and must be read with readLong.
 */
package com.valsaro.minebex.forum.follow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FollowerMessage implements Parcelable {

    @SerializedName("uid")
    public int uid;
    @SerializedName("nick")
    public String nick;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("time")
    public long time;

    /**
     * Defaults to 1 when the JSON has no follow_type.
     */
    @SerializedName("follow_type")
    public int followType = 1;

    public FollowerMessage() {
    }

    protected FollowerMessage(Parcel in) {
        uid = in.readInt();
        nick = in.readString();
        avatar = in.readString();
        time = in.readLong();
        followType = in.readInt();
    }

    public static final Creator<FollowerMessage> CREATOR = new Creator<FollowerMessage>() {
        @Override
        public FollowerMessage createFromParcel(Parcel in) {
            return new FollowerMessage(in);
        }

        @Override
        public FollowerMessage[] newArray(int size) {
            return new FollowerMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(nick);
        dest.writeString(avatar);
        dest.writeLong(time);
        dest.writeInt(followType);
    }
}
