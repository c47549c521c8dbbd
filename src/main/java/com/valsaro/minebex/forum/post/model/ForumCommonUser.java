/*
 * Forum user profile that Gson parses and that Android can pass between components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the same eight fields in the same
 * order. Parcel reads values back by position, so a new field must go at the same spot in both.
 * Only some fields carry Expose, which matters only when the Gson instance leaves out unexposed
 * fields.
 */
package com.valsaro.minebex.forum.post.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ForumCommonUser extends ApiError implements Parcelable{
    @SerializedName("uid")
    @com.google.gson.annotations.Expose
    public String mUid;

    @SerializedName("avatar")
    @com.google.gson.annotations.Expose
    public String mAvatar;

    @SerializedName("nick")
    @com.google.gson.annotations.Expose
    public String mNickName;

    @SerializedName("baby_gender")
    @com.google.gson.annotations.Expose
    public int mBabyGender;

    @SerializedName("baby_birthday")
    @com.google.gson.annotations.Expose
    public int mBabyBirthday;

    @SerializedName("baby_name")
    @com.google.gson.annotations.Expose
    public String mBabyName;

    /**
     * Lacks Expose, so a Gson that requires Expose skips it, while the parcel still carries it.
     */
    @SerializedName("is_admin")
    public int mIsAdmin;


    @SerializedName("is_muted")
    public int mIsMuted;


    public ForumCommonUser(){}

    protected ForumCommonUser(Parcel in) {
        mUid = in.readString();
        mAvatar = in.readString();
        mNickName = in.readString();
        mBabyGender = in.readInt();
        mBabyBirthday = in.readInt();
        mBabyName = in.readString();
        mIsAdmin = in.readInt();
        mIsMuted = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUid);
        dest.writeString(mAvatar);
        dest.writeString(mNickName);
        dest.writeInt(mBabyGender);
        dest.writeInt(mBabyBirthday);
        dest.writeString(mBabyName);
        dest.writeInt(mIsAdmin);
        dest.writeInt(mIsMuted);
    }

    /**
     * Parcelable needs this static field named CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<ForumCommonUser> CREATOR = new Creator<ForumCommonUser>() {
        @Override
        public ForumCommonUser createFromParcel(Parcel in) {
            return new ForumCommonUser(in);
        }

        @Override
        public ForumCommonUser[] newArray(int size) {
            return new ForumCommonUser[size];
        }
    };
}
