/*
 * Gson model of a forum user profile. It holds identity, account counts such as balance, points,
 * coupons and messages, order states, baby details, group roles and activity totals. Most fields
 * carry @Expose. The verification, baby life cycle and post/group owner fields do not, so a Gson
 * instance built with excludeFieldsWithoutExposeAnnotation leaves them unset and never writes them
 * out. Other Gson instances read and write them normally.
 */
package com.obterel.yuerbao.forum.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.account.model.UserInfo;
import com.valsaro.android.netlibrary.model.BaseModel;

public class UserModel extends BaseModel {

	@Expose
	@SerializedName("uid")
	public int mUId;

	@Expose
	@SerializedName("avatar")
	public String mAvatar;

	@Expose
	@SerializedName("nick")
	public String mNick;

	@Expose
	@SerializedName("balance")
	public int mBalance;

	@Expose
	@SerializedName("point")
	public int mPoint;

	@Expose
	@SerializedName("coupon_cnt_brand")
	public int mCouponBrandCnt;

	@Expose
	@SerializedName("coupon_cnt")
	public int mCouponCount;

	@Expose
	@SerializedName("message_cnt")
	public int mMessageCnt;

	@Expose
	@SerializedName("alipay")
	public String mAliPay;

	@Expose
	@SerializedName("tel")
	public String mTelephone;

	@Expose
	@SerializedName("email")
	public String mEmail;

	@Expose
	@SerializedName("gender_age_key")
	public int mGenderAgeKey;

	/**
	 * The wait_for_* counts are kept as separate ints, one per server key, and default to 0 when
	 * the key is absent.
	 */
	@Expose
	@SerializedName("wait_for_pay")
	public int mWaitForPay;

	@Expose
	@SerializedName("wait_for_ship")
	public int mWaitForShip;

	@Expose
	@SerializedName("wait_for_rate")
	public int mWaitForRate;

	@Expose
	@SerializedName("wait_for_receive")
	public int mWaitForReceive;

	@Expose
	@SerializedName("wait_for_back_shell")
	public int mWaitForBackShell;

	@Expose
	@SerializedName("user_tag")
	public int mUserTag;

	@Expose
	@SerializedName("user_label")
	public String mUserLabel;

	@Expose
	@SerializedName("invitation_code")
	public String mInviteCode;

	@Expose
	@SerializedName("baby_name")
	public String mBabyName;

	@Expose
	@SerializedName("baby_gender")
	public int mBabyGender;

	/**
	 * A long, unlike the int counters, so a large timestamp from the server does not overflow.
	 */
	@Expose
	@SerializedName("baby_birthday")
	public long mBabyBirthday;

	@SerializedName("baby_life_cycle")
	public String mBabyLifeCycle;

	@SerializedName("verification_type")
	public int mVerificationType;

	@SerializedName("verification_text")
	public String mVerificationText;

	/**
	 * The ownership flags are ints as sent by the server, not booleans, and default to 0 when
	 * missing.
	 */
	@SerializedName("is_post_owner")
	public int mIsPostOwner;

	@SerializedName("is_group_owner")
	public int mIsGroupOwner;

	@SerializedName("is_group_vice_owner")
	public int mIsGroupViceOwner;

	@Expose
	@SerializedName("grade")
	public int mGrade; // 用户等级

	/**
	 * A nested object whose type comes from the account module's UserInfo, deserialized as a whole
	 * by Gson.
	 */
	@Expose
	@SerializedName("multi_sign")
	public UserInfo.MultiSign mMultiSign;// 身份标志

	@Expose
	@SerializedName("moment_count")
	public int mMomentCount;// 用户发帖数量

	@Expose
	@SerializedName("follower_count")
	public int mFollowerCount;// 用户关注数量

	@Expose
	@SerializedName("fav_event_count")
	public int mFavorEventCount;// 用户收藏事件的数量

	@Expose
	@SerializedName("fav_item_count")
	public int mFavorItemCount;// 用户收藏物品的数量

}
