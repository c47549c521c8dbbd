package com.valsaro.android.cameraview.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Capture settings passed between components as a Parcelable. The field defaults apply only
 * through the public constructor; the parcel constructor overwrites every field.
 */
public class CaptureConfig implements Parcelable {
    public int mode = 0;
    public int format = 0;
    public int orientation = 0;

    public boolean soundEnabled = false;
    public boolean flashOn = false;

    public String outputPath;
    public int burstCount = 1;
    /**
     * Durations are in milliseconds: 6 * 1000 is 6 seconds and 60 * 1000 is 60 seconds.
     */
    public int minDurationMillis = 6 * 1000;
    public int maxDurationMillis = 60 * 1000;
    public long createdTime;
    public String fileName;

    public int zoomLevel = 0;
    public int exposure = 0;

    public int maxCount = 20;

    public CaptureConfig() {

    }
    
    /**
     * Fields must be read in exactly the order writeToParcel writes them. Reordering or adding a
     * field on only one side shifts every later value.
     */
    protected CaptureConfig(Parcel in) {
        mode = in.readInt();
        format = in.readInt();
        orientation = in.readInt();

        // Booleans are stored as one byte, 1 for true and 0 for false.
        soundEnabled = in.readByte() != 0;
        flashOn = in.readByte() != 0;

        outputPath = in.readString();
        burstCount = in.readInt();
        minDurationMillis = in.readInt();
        maxDurationMillis = in.readInt();

        createdTime = in.readLong();
        fileName = in.readString();
        zoomLevel = in.readInt();
        exposure = in.readInt();

        maxCount = in.readInt();
    }

    public static final Creator<CaptureConfig> CREATOR = new Creator<CaptureConfig>() {
        @Override
        public CaptureConfig createFromParcel(Parcel in) {
            return new CaptureConfig(in);
        }

        @Override
        public CaptureConfig[] newArray(int size) {
            return new CaptureConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeInt(format);
        dest.writeInt(orientation);
        dest.writeByte((byte) (soundEnabled ? 1 : 0));
        dest.writeByte((byte) (flashOn ? 1 : 0));
        dest.writeString(outputPath);
        dest.writeInt(burstCount);
        dest.writeInt(minDurationMillis);
        dest.writeInt(maxDurationMillis);
        dest.writeLong(createdTime);
        dest.writeString(fileName);
        dest.writeInt(zoomLevel);
        dest.writeInt(exposure);
        dest.writeInt(maxCount);
    }
}
