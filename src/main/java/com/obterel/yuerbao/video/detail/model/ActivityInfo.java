/*
 * Holds an activity's id and name, filled by Gson from the activity_id and activity_name keys and
 * passed between Android components through a Parcel.
 */
package com.obterel.yuerbao.video.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ActivityInfo implements Parcelable {

    @SerializedName("activity_id")
    public long activityId;

    @SerializedName("activity_name")
    public String activityName;

    /**
     * Reads the fields in the order writeToParcel writes them, long first and then string, because
     * a Parcel stores no field names; changing one order without the other corrupts both values.
     */
    protected ActivityInfo(Parcel in) {
        activityId = in.readLong();
        activityName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(activityId);
        dest.writeString(activityName);
    }

    public static final Creator<ActivityInfo> CREATOR = new Creator<ActivityInfo>() {
        @Override
        public ActivityInfo createFromParcel(Parcel in) {
            return new ActivityInfo(in);
        }

        @Override
        public ActivityInfo[] newArray(int size) {
            return new ActivityInfo[size];
        }
    };
}
