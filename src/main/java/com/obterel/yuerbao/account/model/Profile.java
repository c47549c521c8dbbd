/*
 * Carries the editable profile fields that updateProfile sends and merges into the cached user,
 * with Parcelable support for passing a profile between Android components. Parceling writes and
 * reads the fields in one fixed order. equals compares nick, baby name, both genders, introduce
 * and baby birthday, the last by calendar day only.
 */
package com.obterel.yuerbao.account.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.Calendar;

/**
 * 宝气相关信息，包括昵称、年龄、宝气性别
 */
public class Profile extends ApiError implements Parcelable {
    /** 昵称 */
    @SerializedName("nick")
    @Expose
    public String mNick;

    /** 性别；1：男，2：女*/
    @SerializedName("gender")
    @Expose
    public int mGender;

    /** 生日*/
    @SerializedName("birthday")
    @Expose
    public long mBirthDay;

    /** 宝气姓名*/
    @SerializedName("baby_name")
    @Expose
    public String mBabyName;

    /** 宝气生日*/
    @SerializedName("baby_birthday")
    @Expose
    public long mBabyBirthday;

    /** 宝气性别*/
    @SerializedName("baby_gender")
    @Expose
    public int mBabyGender;

    /** 宝气签名*/
    @SerializedName("introduce")
    @Expose
    public String mIntroduce;

    /**
     * Android calls CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {
        public Profile createFromParcel(Parcel source) {
            return Profile.fromParcel(source);
        }

        public Profile[] newArray(int size) {
            return Profile.newProfileArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes (two ints, two longs, three strings);
     * changing only one side shifts every later field. Only these seven fields are parceled, so
     * ApiError fields are lost in a parceled copy.
     */
    private static Profile fromParcel(Parcel source) {
        Profile profile = new Profile();
        profile.mGender = source.readInt();
        profile.mBabyGender = source.readInt();
        profile.mBirthDay = source.readLong();
        profile.mBabyBirthday = source.readLong();
        profile.mBabyName = source.readString();
        profile.mIntroduce = source.readString();
        profile.mNick = source.readString();
        return profile;
    }

    private static Profile[] newProfileArray(int size) {
        return new Profile[size];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mGender);
        dest.writeInt(mBabyGender);
        dest.writeLong(mBirthDay);
        dest.writeLong(mBabyBirthday);
        dest.writeString(mBabyName);
        dest.writeString(mIntroduce);
        dest.writeString(mNick);
    }

    /**
     * Uses the 1 = male, 2 = female code from the mGender doc; a value of 0 matches neither
     * method.
     */
    public boolean isMale() {
        return mGender == 1;
    }

    public boolean isFemale() {
        return mGender == 2;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also accepts subclasses of Profile.
        if (o == null || !(o instanceof Profile)) {
            return false;
        }
        Profile other = (Profile) o;
        // mBirthDay is not compared, so two profiles that differ only in the user's birthday are
        // equal.
        if (compareString(mNick, other.mNick)
                && compareString(mBabyName, other.mBabyName)
                && mGender == other.mGender
                && mBabyGender == other.mBabyGender
                && compareByDay(mBabyBirthday, other.mBabyBirthday)
                && compareString(mIntroduce, other.mIntroduce)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean compareString(String a, String b) {
        // Treats null and "" as equal; e.g. null vs "" is true, while "a" vs null is false.
        return TextUtils.equals(a, b) || (TextUtils.isEmpty(a) && TextUtils.isEmpty(b));
    }

    /**
     * The values are taken as seconds, scaled to milliseconds and compared by year, month and day
     * in the device's default time zone; e.g. 0 and 59 fall in the same minute and so on the same
     * day.
     */
    private boolean compareByDay(long a, long b) {
        Calendar aCal = Calendar.getInstance();
        aCal.setTimeInMillis(a * 1000);

        Calendar bCal = Calendar.getInstance();
        bCal.setTimeInMillis(b * 1000);

        return aCal.get(Calendar.YEAR) == bCal.get(Calendar.YEAR)
                && aCal.get(Calendar.MONTH) == bCal.get(Calendar.MONTH)
                && aCal.get(Calendar.DAY_OF_MONTH) == bCal.get(Calendar.DAY_OF_MONTH);
    }
}
