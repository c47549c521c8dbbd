/*
 * Holds a user's editable profile, which Gson fills from the annotated JSON keys and which Android
 * components pass to each other as a Parcelable. writeToParcel and CREATOR must write and read the
 * seven fields in the same order, and that order is not the declaration order. equals compares
 * loosely: null and empty strings match, and baby birthdays match when they fall on the same
 * calendar day.
 */
package com.valsaro.android.account.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.nuwa.Hack;
import com.valsaro.android.netlibrary.model.BaseModel;

import java.util.Calendar;

/**
 * 个人资料
 */
public class Profile extends BaseModel implements Parcelable {

    @Expose
    @SerializedName("nick")
    public String mNick;

    @Expose
    @SerializedName("gender")
    public int mGender;

    @Expose
    @SerializedName("birthday")
    public long mBirthDay;

    /**
     * compareByDay treats this as seconds and multiplies it by 1000 to get milliseconds.
     */
    @Expose
    @SerializedName("baby_birthday")
    public long mBabyBirthday;

    @Expose
    @SerializedName("baby_gender")
    public int mBabyGender;

    @Expose
    @SerializedName("baby_name")
    public String mBabyName;

    @Expose
    @SerializedName("introduce")
    public String mIntroduce;

    public Profile() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is gender, baby gender, birthday, baby birthday, baby name, introduce, nick.
        // createFromParcel reads in exactly this order, so any change here must be mirrored there.
        dest.writeInt(mGender);
        dest.writeInt(mBabyGender);
        dest.writeLong(mBirthDay);
        dest.writeLong(mBabyBirthday);
        dest.writeString(mBabyName);
        dest.writeString(mIntroduce);
        dest.writeString(mNick);
    }

    /**
     * Any gender value other than 1 or 2, including the default 0, makes both isMale and isFemale
     * return false.
     */
    public boolean isMale() {
        return mGender == 1;
    }

    public boolean isFemale() {
        return mGender == 2;
    }


    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Profile)) {
            return false;
        }
        Profile other = (Profile) o;
        // Compares nick, baby name, gender, baby gender, baby birthday by day and introduce, in
        // that order, and stops at the first mismatch.
        return compareString(mNick, other.mNick) &&
                compareString(mBabyName, other.mBabyName) &&
                mGender == other.mGender &&
                mBabyGender == other.mBabyGender &&
                compareByDay(mBabyBirthday, other.mBabyBirthday) &&
                compareString(mIntroduce, other.mIntroduce);
    }

    private boolean compareString(String s1, String s2) {
        // TextUtils.equals treats two nulls as equal, and the second clause also lets a null match
        // an empty string.
        return TextUtils.equals(s1, s2) ||
                (TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2));
    }

    private boolean compareByDay(long t1, long t2) {
        // Calendar.getInstance uses the default time zone, so day boundaries are local. For
        // example, t1 = 1000 and t2 = 1000 + 86400 are exactly one day apart, give different DATE
        // values, and the method returns false.
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(t1 * 1000);

        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(t2 * 1000);

        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
                && c1.get(Calendar.DATE) == c2.get(Calendar.DATE);
    }

    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        {
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public Profile createFromParcel(Parcel source) {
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

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
}
