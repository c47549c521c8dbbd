/*
 * Parcelable notice entry that Gson fills from JSON and the list UI reads through getUIType. The
 * Parcel constructor and writeToParcel move the same fields in the same order, so an instance
 * survives being passed through a Parcel. mUiType has no SerializedName, so it never comes from
 * JSON and is set only through the Parcel or setUIType.
 */
package com.obterel.yuerbao.message.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;

public class GeneralNotice extends BaseAnalyseModel implements Parcelable, HasUiType{

    /**
     * Value of mStatus that marks a notice as not yet read.
     */
    public static final int NOTICE_STATUS_UN_READ = 0;


    @SerializedName("gmt_create")
    public long mCreateTime;

    @SerializedName("gmt_create_content")
    public String mCreateTimeDesc;

    @SerializedName("notice_id")
    public long mNoticeID;

    @SerializedName("from_uid")
    public int mUid;

    @SerializedName("nick")
    public String mNick;

    @SerializedName("avatar")
    public String mAvatar;

    @SerializedName("content")
    public String mContent;

    @SerializedName("url")
    public String mTarget;

    @SerializedName("img")
    public String mImgUrl;

    @SerializedName("img_content")
    public String mImgContent;

    @SerializedName("source_content")
    public String mSourceContent;

    @SerializedName("is_video")
    public boolean mIsVideo;

    @SerializedName("status")
    public int mStatus;

    @SerializedName("follow_type")
    public int followState = 1;

    public int mUiType = 2;
    @SerializedName("like_img")
    public String mLikeIcon;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must be added
     * at the same position in both methods, or every later value shifts into the wrong field.
     */
    protected GeneralNotice(Parcel in) {
        mUiType = in.readInt();
        mNoticeID = in.readLong();
        mUid = in.readInt();
        mNick = in.readString();
        mAvatar = in.readString();
        mContent = in.readString();
        mCreateTimeDesc = in.readString();
        mCreateTime = in.readLong();
        mSourceContent = in.readString();
        mTarget = in.readString();
        mImgUrl = in.readString();
        mLikeIcon = in.readString();
        mImgContent = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false. Any nonzero byte reads back
        // as true.
        mIsVideo = in.readByte() != 0;
        mStatus = in.readInt();
        followState = in.readInt();
    }

    @Override
    public int getUIType() {
        return mUiType;
    }

    /**
     * Returns this so the call can be chained while building a mixed list.
     */
    public GeneralNotice setUIType(int uiType) {
        this.mUiType = uiType;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mUiType);
        dest.writeLong(mNoticeID);
        dest.writeInt(mUid);
        dest.writeString(mNick);
        dest.writeString(mAvatar);
        dest.writeString(mContent);
        dest.writeString(mCreateTimeDesc);
        dest.writeLong(mCreateTime);
        dest.writeString(mSourceContent);
        dest.writeString(mTarget);
        dest.writeString(mImgUrl);
        dest.writeString(mLikeIcon);
        dest.writeString(mImgContent);
        dest.writeByte((byte) (mIsVideo ? 1 : 0));
        dest.writeInt(mStatus);
        dest.writeInt(followState);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GeneralNotice> CREATOR = new Parcelable.Creator<GeneralNotice>() {
        @Override
        public GeneralNotice createFromParcel(Parcel in) {
            return new GeneralNotice(in);
        }

        @Override
        public GeneralNotice[] newArray(int size) {
            return new GeneralNotice[size];
        }
    };
}
