/*
 * Parcelable system notice that Gson fills from JSON with an id, type, title, content, display
 * time, icon, tag name and target URL. The Parcel constructor and writeToParcel carry all eight
 * fields in one shared order, and CREATOR lets SystemNotices rebuild typed lists of these.
 */
package com.obterel.yuerbao.message.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class SystemNotice extends ApiError implements Parcelable {


    @SerializedName("message_id")
    public int mId;

    @SerializedName("show_time")
    public String mShowTime;

    @SerializedName("message_type")
    public int mType;

    @SerializedName("title")
    public String mTitle;

    @SerializedName("content")
    public String mContent;

    @SerializedName("message_icon")
    public String mIcon;

    @SerializedName("tag_name")
    public String mTagName;

    @SerializedName("target_url")
    public String mTarget;


    /**
     * The read order differs from the field declaration order but must stay equal to
     * writeToParcel: id, type, title, content, show time, icon, tag, target. Swapping two string
     * reads would silently exchange their values.
     */
    protected SystemNotice(Parcel in) {
        mId = in.readInt();
        mType = in.readInt();
        mTitle = in.readString();
        mContent = in.readString();
        mShowTime = in.readString();
        mIcon = in.readString();
        mTagName = in.readString();
        mTarget = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeInt(mType);
        dest.writeString(mTitle);
        dest.writeString(mContent);
        dest.writeString(mShowTime);
        dest.writeString(mIcon);
        dest.writeString(mTagName);
        dest.writeString(mTarget);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SystemNotice> CREATOR = new Creator<SystemNotice>() {
        @Override
        public SystemNotice createFromParcel(Parcel in) {
            return new SystemNotice(in);
        }

        @Override
        public SystemNotice[] newArray(int size) {
            return new SystemNotice[size];
        }
    };
}
