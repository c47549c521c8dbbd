/*
 * Models the user status response on top of the base ApiError. Gson maps each JSON key to a field:
 * balances and counts, check-in and other flags, a background image, welfare ads, and target URLs
 * for the money, shell and score pages.
 */
package com.obterel.yuerbao.main.mine.request;

import com.obterel.yuerbao.ads.model.NewWelfareAds;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class UserStatus extends ApiError
{
    @Expose
    @SerializedName("balance")
    public int balance;
    
    @Expose
    @SerializedName("completed")
    public int completed;
    
    @Expose
    @SerializedName("baby_nick")
    public String babyNick;
    
    @SerializedName("wx_switch")
    public boolean mHasWetChat;
    
    @SerializedName("ff_count_str")
    public String mFansCount;
    
    @SerializedName("has_checkin")
    public boolean mHasCheckIn;

    @SerializedName("has_hongbao")
    public boolean mHasGetPakcet;

    @SerializedName("background_img")
    public String mBgImg;

    @SerializedName("checkin_url")
    public String mCheckinUrl;

    @SerializedName("new_welfare_ads")
    public NewWelfareAds mNewWelfareAds;

    @SerializedName("pregnant_desc")
    public String statusDesc;
    
    @SerializedName("popup")
    public UserStatusPopup mPoup;

    @SerializedName("balance_account")
    public int mMomeny;

    @SerializedName("money_target_url")
    public String mMoneyUrl;

    @SerializedName("shell_target_url")
    public String mShellUrl;

    @SerializedName("score_target_url")
    public String mPointUrl;
    
    /**
     * UserStatusPopup declares no fields, so none of the popup object's JSON keys are kept.
     */
    public class UserStatusPopup {
    }
}
