/*
 * Gson model of the profile user, read by ProfileSelfActivity to fill the header, follow button
 * and fan count.
 */
package com.valsaro.minebex.forum.profile;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

/**
 * 用户model
 */
public class ProfileUser extends ApiError {
    @SerializedName("uid")
    public int mUid;
    @SerializedName("nick")
    public String mNick;
    @SerializedName("avatar")
    public String mAvatar;
    @SerializedName("baby_name")
    public String mBabyName;
    @SerializedName("baby_birthday")
    public String mBabyBirthday;
    @SerializedName("baby_day")
    public String mBabyDay;
    @SerializedName("is_talent")
    public boolean mIsTalent;
    @SerializedName("talent_desc")
    public String mTalenDesc;
    /**
     * Holds the follow state used by the activity: 1 not followed, 3 mutual, other values
     * followed.
     */
    @SerializedName("follow_type")
    public int follow_type;
    @SerializedName("follow_count_int")
    public int follow_count;
    @SerializedName("follow_count_str")
    public String follow_count_str;
    /**
     * The activity uses this integer, not fans_count_str, so it can add or subtract one and format
     * the result itself.
     */
    @SerializedName("fans_count_int")
    public int fans_count;
    @SerializedName("fans_count_str")
    public String fans_count_str;
}
