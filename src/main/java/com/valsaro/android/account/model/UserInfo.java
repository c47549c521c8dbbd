/*
 * Holds the current user's account data, which Gson fills from the annotated JSON keys and which
 * Android components pass to each other as a Parcelable. A Parcel has no field names, so
 * writeToParcel and the Parcel constructor must handle the same fields in the same order with the
 * same types; one mismatch shifts every later read. The nested MultiSign carries the phone and
 * email verification flags and is written as a nested Parcelable.
 */
package com.valsaro.android.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.nuwa.Hack;

import java.util.Map;

/**
 * 用户信息
 */
public class UserInfo implements Parcelable {

    public Map<String, String> extras;

    @Expose
    @SerializedName("uid")
    public int userId;

    @Expose
    @SerializedName("user_tag")
    public int userTag;

    @Expose
    @SerializedName("email")
    public String email;

    @Expose
    @SerializedName("nick")
    public String nick;

    @Expose
    @SerializedName("tel")
    public String phone;

    @Expose
    @SerializedName("grade")
    public int grade;

    @Expose
    @SerializedName("balance")
    public int balance;

    @Expose
    @SerializedName("point")
    public int points;

    /**
     * Null when the JSON has no multi_sign key; writeParcelable then writes a null marker, and
     * readParcelable returns null.
     */
    @Expose
    @SerializedName("multi_sign")
    public MultiSign multiSign;

    @Expose
    @SerializedName("wait_for_pay")
    public int waitForPay;

    @Expose
    @SerializedName("wait_for_ship")
    public int waitForShip;

    @Expose
    @SerializedName("wait_for_receive")
    public int waitForReceive;

    @Expose
    @SerializedName("wait_for_rate")
    public int waitForRate;

    @Expose
    @SerializedName("alipay")
    public String alipay;

    @Expose
    @SerializedName("message_cnt")
    public int messageCount;

    @Expose
    @SerializedName("gender_age_key")
    public int genderAgeKey;

    @Expose
    @SerializedName("fav_item_count")
    public int favItemCount;

    @Expose
    @SerializedName("fav_event_count")
    public int favEventCount;

    @Expose
    @SerializedName("baby_name")
    public String babyName;

    @Expose
    @SerializedName("baby_gender")
    public int babyGender;

    /**
     * Written with writeLong and read with readLong, like birthday. The write and read types must
     * match, or every later field is read from the wrong bytes.
     */
    @Expose
    @SerializedName("baby_birthday")
    public long babyBirthday;

    @Expose
    @SerializedName("avatar")
    public String avatar;

    @Expose
    @SerializedName("invitation_code")
    public String invitationCode;

    @Expose
    @SerializedName("coupon_cnt")
    public int couponCount;

    @Expose
    @SerializedName("wait_for_back_shell")
    public int waitForBackShell;

    @Expose
    @SerializedName("coupon_cnt_brand")
    public int couponCountBrand;

    @Expose
    @SerializedName("user_label")
    public String userLabel;

    @Expose
    @SerializedName("service_link")
    public String serviceLink;

    @Expose
    @SerializedName("gender")
    public int gender;

    @Expose
    @SerializedName("birthday")
    public long birthday;

    @Expose
    @SerializedName("introduce")
    public String introduce;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints, strings and longs are interleaved exactly as the Parcel constructor reads them, so
        // a new field needs a write and a read at the same position in both.
        dest.writeInt(this.userId);
        dest.writeInt(this.userTag);
        dest.writeString(this.email);
        dest.writeString(this.nick);
        dest.writeString(this.phone);
        dest.writeInt(this.grade);
        dest.writeInt(this.balance);
        dest.writeInt(this.points);
        // Passes the flags through, so MultiSign receives the same write flags.
        dest.writeParcelable(this.multiSign, flags);
        dest.writeInt(this.waitForPay);
        dest.writeInt(this.waitForShip);
        dest.writeInt(this.waitForReceive);
        dest.writeInt(this.waitForRate);
        dest.writeString(this.alipay);
        dest.writeInt(this.messageCount);
        dest.writeInt(this.genderAgeKey);
        dest.writeInt(this.favItemCount);
        dest.writeInt(this.favEventCount);
        dest.writeString(this.babyName);
        dest.writeInt(this.babyGender);
        dest.writeLong(this.babyBirthday);
        dest.writeString(this.avatar);
        dest.writeString(this.invitationCode);
        dest.writeInt(this.couponCount);
        dest.writeInt(this.waitForBackShell);
        dest.writeInt(this.couponCountBrand);
        dest.writeString(this.userLabel);
        dest.writeString(this.serviceLink);
        dest.writeInt(this.gender);
        dest.writeLong(this.birthday);
        dest.writeString(this.introduce);
    }

    public UserInfo() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Reads each field in the order writeToParcel wrote it; CREATOR reaches this protected
     * constructor.
     */
    protected UserInfo(Parcel in) {
        this.userId = in.readInt();
        this.userTag = in.readInt();
        this.email = in.readString();
        this.nick = in.readString();
        this.phone = in.readString();
        this.grade = in.readInt();
        this.balance = in.readInt();
        this.points = in.readInt();
        // Passing MultiSign's class loader lets readParcelable find its CREATOR; a null loader
        // would fall back to the framework's loader, which may not see app classes.
        this.multiSign = in.readParcelable(MultiSign.class.getClassLoader());
        this.waitForPay = in.readInt();
        this.waitForShip = in.readInt();
        this.waitForReceive = in.readInt();
        this.waitForRate = in.readInt();
        this.alipay = in.readString();
        this.messageCount = in.readInt();
        this.genderAgeKey = in.readInt();
        this.favItemCount = in.readInt();
        this.favEventCount = in.readInt();
        this.babyName = in.readString();
        this.babyGender = in.readInt();
        this.babyBirthday = in.readLong();
        this.avatar = in.readString();
        this.invitationCode = in.readString();
        this.couponCount = in.readInt();
        this.waitForBackShell = in.readInt();
        this.couponCountBrand = in.readInt();
        this.userLabel = in.readString();
        this.serviceLink = in.readString();
        this.gender = in.readInt();
        this.birthday = in.readLong();
        this.introduce = in.readString();
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Android uses this to rebuild a UserInfo from a Parcel and to allocate arrays of UserInfo.
     */
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        {
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * 多重身份标志
     */
    public static class MultiSign implements Parcelable {

        /**
         * Both flags stay false when the JSON omits them.
         */
        @Expose
        @SerializedName("phone_verified")
        public boolean phoneVerified;

        @Expose
        @SerializedName("email_verified")
        public boolean emailVerified;

        public MultiSign() {
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        /**
         * The array length must be 2 to match the array writeToParcel writes, because
         * readBooleanArray throws when the stored length differs.
         */
        public MultiSign(Parcel in) {
            boolean[] array = new boolean[2];
            in.readBooleanArray(array);
            // Index 0 is phoneVerified and index 1 is emailVerified, the same order writeToParcel
            // uses.
            phoneVerified = array[0];
            emailVerified = array[1];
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
            // Writes the length and then both flags as one boolean array, the layout the Parcel
            // constructor expects.
            dest.writeBooleanArray(new boolean[]{phoneVerified, emailVerified});
        }

        /**
         * Rebuilds a MultiSign through its Parcel constructor; UserInfo's readParcelable finds it
         * through this field.
         */
        public static final Parcelable.Creator<MultiSign> CREATOR = new Parcelable.Creator<MultiSign>() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public MultiSign createFromParcel(Parcel source) {
                return new MultiSign(source);
            }

            @Override
            public MultiSign[] newArray(int size) {
                return new MultiSign[size];
            }
        };
    }
}
