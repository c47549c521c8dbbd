/*
 * Gson-mapped user hit that can also pass between Android components as a Parcelable. Gson fills
 * the fields from JSON; writeToParcel and the Parcel constructor copy the same six fields in the
 * same order, and CREATOR rebuilds instances through that constructor. The uid, as decimal text,
 * is the analytics id.
 */
package com.obterel.yuerbao.tool.search.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;

public class SearchItemUser extends BaseAnalyseModel implements Parcelable {
    @SerializedName("uid")
    public int uid;
    @SerializedName("nick")
    public String nick;
    @SerializedName("avatar")
    public String avatar;
    /** 1 表示未关注 */
    @SerializedName("follow_type")
    public int followState = 1;
    @SerializedName("baby_age")
    public String baby_age;
    @SerializedName("fans_cnt")
    public String fans_cnt;

    /**
     * Any follow_type other than 1 counts as followed, e.g. 0 or 2 return true; when the JSON
     * omits the key the initializer's 1 stays and this returns false.
     */
    public boolean isFollowed() {
        return followState != 1;
    }

    @Override
    public String analyseId() {
        return "" + uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.uid);
        dest.writeString(this.nick);
        dest.writeString(this.avatar);
        dest.writeString(this.baby_age);
        dest.writeString(this.fans_cnt);
        // Written last; the Parcel constructor also reads it last, so any reordering here must be
        // mirrored there or values shift into the wrong fields.
        dest.writeInt(this.followState);
    }

    /**
     * Public no-arg constructor, so Gson and the empty-model getters get an instance where
     * followState starts at 1.
     */
    public SearchItemUser() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote: uid, nick, avatar, baby_age, fans_cnt,
     * followState.
     */
    protected SearchItemUser(Parcel in) {
        this.uid = in.readInt();
        this.nick = in.readString();
        this.avatar = in.readString();
        this.baby_age = in.readString();
        this.fans_cnt = in.readString();
        this.followState = in.readInt();
    }

    public static final Parcelable.Creator<SearchItemUser> CREATOR = new Parcelable.Creator<SearchItemUser>() {
        @Override
        public SearchItemUser createFromParcel(Parcel source) {
            return new SearchItemUser(source);
        }

        @Override
        public SearchItemUser[] newArray(int size) {
            return new SearchItemUser[size];
        }
    };
}
