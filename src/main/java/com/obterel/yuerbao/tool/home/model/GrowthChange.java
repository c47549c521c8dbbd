/*
 * Parcelable model of a growth day, carrying a text day value, a numeric selected day, its display
 * text and whether it is the current day, with Gson mapping each field to a snake_case JSON key.
 * Parcel writing and reading use the same field order, which both sides must keep in step.
 */
package com.obterel.yuerbao.tool.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Desc: 成长
 */
public class GrowthChange implements Parcelable {
    @SerializedName("baby_day")
    public String babyDay;
    @SerializedName("select_day")
    public long selectDay;
    @SerializedName("select_day_text")
    public String selectDayText;
    @SerializedName("is_current_day")
    public boolean isCurrentDay;

    public GrowthChange() {
    }

    /* Parcelable */
    public static final Creator<GrowthChange> CREATOR = new Creator<GrowthChange>() {
        public GrowthChange createFromParcel(Parcel source) {
            return new GrowthChange(source);
        }

        public GrowthChange[] newArray(int size) {
            return new GrowthChange[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; the boolean travels as one
     * byte, where any nonzero value reads back as true.
     */
    protected GrowthChange(Parcel in) {
        babyDay = in.readString();
        selectDay = in.readLong();
        selectDayText = in.readString();
        isCurrentDay = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(babyDay);
        dest.writeLong(selectDay);
        dest.writeString(selectDayText);
        dest.writeByte((byte) (isCurrentDay ? 1 : 0));
    }
}
