/*
 * A recommended or followed user as read from JSON by Gson and passed between Android components
 * as a Parcelable. The Parcel constructor reads uid, nick, avatar, babyAge, desc and followType in
 * exactly the order writeToParcel writes them. Any field added to the parcel must be added at the
 * same position on both sides, or every later value is read from the wrong slot.
 */
package com.valsaro.minebex.forum.follow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Follower implements Parcelable {

    @SerializedName("uid")
    public int uid;
    @SerializedName("nick")
    public String nick;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("baby_age")
    public String babyAge;
    @SerializedName("desc")
    public String desc;

    /**
     * Starts at 1, and keeps that value when the JSON has no follow_type. RecommendFollowingView
     * overwrites it when a follow event names this uid.
     */
    @SerializedName("follow_type")
    public int followType = 1;

    @SerializedName("is_talent")
    public boolean isTalent;

    public boolean enabled = true;

    public Follower() {
    }

    protected Follower(Parcel in) {
        uid = in.readInt();
        nick = in.readString();
        avatar = in.readString();
        babyAge = in.readString();
        desc = in.readString();
        followType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(nick);
        dest.writeString(avatar);
        dest.writeString(babyAge);
        dest.writeString(desc);
        dest.writeInt(followType);
    }

    /**
     * Android finds this field by name to rebuild Follower objects and arrays from a Parcel.
     */
    public static final Creator<Follower> CREATOR = new Creator<Follower>() {
        @Override
        public Follower createFromParcel(Parcel in) {
            return new Follower(in);
        }

        @Override
        public Follower[] newArray(int size) {
            return new Follower[size];
        }
    };
}
