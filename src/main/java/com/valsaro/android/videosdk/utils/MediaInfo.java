/*
 * Holds the metadata of one media file (path, pixel size, duration, time taken, location, byte
 * size, MIME type and an enabled flag) and passes it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the fields in one fixed order, so the two must
 * always change together. copy gives an independent field-by-field duplicate, and clone returns
 * that same duplicate.
 */
package com.valsaro.android.videosdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaInfo implements Parcelable {
    public String path;
    public int width;
    public int height;
    public long duration;
    public long dateTaken;
    public double latitude;
    public double longitude;
    public long size;
    public String mimeType;
    public boolean enabled;

    /**
     * Rebuilds instances from a Parcel through the protected constructor. The two helper methods
     * only delegate and add no logic.
     */
    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        public MediaInfo readFrom(Parcel input) {
            return new MediaInfo(input);
        }

        @Override
        public MediaInfo createFromParcel(Parcel parcel) {
            return this.readFrom(parcel);
        }

        public MediaInfo[] newArrayOf(int size) {
            return new MediaInfo[size];
        }

        @Override
        public MediaInfo[] newArray(int i) {
            return this.newArrayOf(i);
        }
    };

    /**
     * Returns copy() instead of calling super.clone(), so no Cloneable contract is involved and
     * the result is always a fresh MediaInfo.
     */
    @Override
    public Object clone() {
        return copy();
    }

    public MediaInfo() {

    }

    /**
     * Reads in exactly the order writeToParcel writes. enabled arrives as a byte where 1 means
     * true, and mimeType comes last, after it.
     */
    protected MediaInfo(Parcel in) {
        this.path = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.duration = in.readLong();
        this.dateTaken = in.readLong();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.size = in.readLong();
        this.enabled = in.readByte() == 1;
        this.mimeType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.path);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeLong(this.duration);
        parcel.writeLong(this.dateTaken);
        parcel.writeDouble(this.latitude);
        parcel.writeDouble(this.longitude);
        parcel.writeLong(this.size);
        parcel.writeByte((byte) (this.enabled ? 1 : 0));
        parcel.writeString(this.mimeType);
    }

    /**
     * Copies each field one by one. The String references are shared, which is harmless because
     * Strings are immutable.
     */
    public MediaInfo copy() {
        MediaInfo media = new MediaInfo();
        media.path = this.path;
        media.width = this.width;
        media.height = this.height;
        media.duration = this.duration;
        media.dateTaken = this.dateTaken;
        media.latitude = this.latitude;
        media.longitude = this.longitude;
        media.size = this.size;
        media.enabled = this.enabled;
        media.mimeType = this.mimeType;
        return media;
    }
}
