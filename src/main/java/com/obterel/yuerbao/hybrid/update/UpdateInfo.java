/*
 * Update description returned by the check endpoint and passed between components. Gson fills the
 * fields from JSON, using the snake_case names where given, and that same JSON form travels in a
 * Parcel: writeToParcel writes one string and CREATOR parses it back, so any field Gson skips is
 * lost when the object crosses an Intent.
 */
package com.obterel.yuerbao.hybrid.update;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.GsonUtils;

public class UpdateInfo extends ApiError implements Parcelable {

    @SerializedName("bg_img")
    @Expose
    public String bgImg;

    @SerializedName("cancel_desc")
    @Expose
    public String cancelDesc;

    @SerializedName("confirm_desc")
    @Expose
    public String confirmDesc;

    @SerializedName("download_url")
    @Expose
    public String downloadUrl;

    @SerializedName("update_log")
    @Expose
    public String updateLog;

    @SerializedName("update_title")
    @Expose
    public String updateTitle;

    @Expose
    public String file;

    /**
     * Compared with the installed app's version code; only a larger value counts as an update.
     */
    @Expose
    public int code;

    @Expose
    public boolean showToast;

    @Expose
    public String version;

    public boolean mSelfUse;

    public int describeContents() {
        return 0;
    }

    // Parcelled as a single JSON string
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(GsonUtils.toJson(this));
    }

    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {

        @Override
        public UpdateInfo createFromParcel(Parcel source) {
            String json = source.readString();
            return GsonUtils.fromJson(json, UpdateInfo.class);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };
}
