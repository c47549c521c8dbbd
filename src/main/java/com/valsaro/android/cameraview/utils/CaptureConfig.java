/*
 * Holds the settings for one capture session as public, mutable fields with defaults, and carries
 * them between Android components as a Parcelable. writeToParcel writes every field in one fixed
 * sequence, and the Parcel constructor reads them back in that same sequence. Adding, removing or
 * reordering a field therefore means changing both methods in step. Booleans travel as single
 * bytes and cameraFacing as its enum ordinal. CREATOR is what the platform calls to rebuild an
 * instance from a Parcel.
 */
package com.valsaro.android.cameraview.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class CaptureConfig implements Parcelable {
    public int mode = 0;
    public int format = 0;
    public int orientation = 0;

    public boolean soundEnabled = false;
    public boolean flashOn = false;

    public String outputPath;
    public int burstCount = 1;
    /**
     * The defaults are 6000 ms and 60000 ms; this pair is parcelled separately from minDuration
     * and maxDuration, so setting one pair leaves the other unchanged.
     */
    public int minDurationMillis = 6 * 1000;
    public int maxDurationMillis = 60 * 1000;
    public long createdTime;
    public String fileName;

    public int zoomLevel = 0;
    public int exposure = 0;

    public int maxCount = 20;

    /** 0: photo and video, 1: photo only, 2: video only (the capture page's tabs); defaultPage: 0 video, 1 photo. */
    public int pageMode = 0;
    public int defaultPage = 0;
    /** Where the capture was opened from (2: photo-only). */
    public int scene = 0;
    public boolean beautyEnabled = false;
    public boolean stickerEnabled = false;
    public String stickerUrl;
    /** 1: record with MediaRecorder, otherwise with MediaCodec. */
    public int recorderType = 0;
    public int recordMode = 0;
    public int maxPicCount = 20;
    /**
     * Sent as an ordinal, so both ends must share the same CameraFacing declaration order for the
     * value to come back as the same constant.
     */
    public CameraFacing cameraFacing = CameraFacing.BACK;
    public int captureType = 0;
    public int captureMode = 0;
    public int type = 0;
    public int fromType = 0;
    public boolean needPreview = true;
    /** Video length limits of the record page, in milliseconds. */
    public int minDuration = 6 * 1000;
    public int maxDuration = 60 * 1000;
    public long activityId;
    public String activityName;

    public CaptureConfig() {

    }
    
    /**
     * Must read in exactly the order writeToParcel writes; a single mismatch shifts every later
     * field onto the wrong bytes.
     */
    protected CaptureConfig(Parcel in) {
        mode = in.readInt();
        format = in.readInt();
        orientation = in.readInt();

        // Any nonzero byte decodes as true, matching the 1/0 bytes written by writeToParcel.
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

        pageMode = in.readInt();
        defaultPage = in.readInt();
        scene = in.readInt();
        beautyEnabled = in.readByte() != 0;
        stickerEnabled = in.readByte() != 0;
        stickerUrl = in.readString();
        recorderType = in.readInt();
        recordMode = in.readInt();
        maxPicCount = in.readInt();
        // Indexes values() with the stored ordinal; an int outside the enum's range throws
        // ArrayIndexOutOfBoundsException here.
        cameraFacing = CameraFacing.values()[in.readInt()];
        captureType = in.readInt();
        captureMode = in.readInt();
        type = in.readInt();
        fromType = in.readInt();
        needPreview = in.readByte() != 0;
        minDuration = in.readInt();
        maxDuration = in.readInt();
        activityId = in.readLong();
        activityName = in.readString();
    }

    /**
     * Required by the Parcelable contract; newArray lets the platform build typed arrays of this
     * class.
     */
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
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeInt(format);
        dest.writeInt(orientation);
        dest.writeByte((byte) (soundEnabled ? 1 : 0));
        dest.writeByte((byte) (flashOn ? 1 : 0));
        // writeString accepts null and readString returns null for it, so an unset path or name
        // survives the round trip.
        dest.writeString(outputPath);
        dest.writeInt(burstCount);
        dest.writeInt(minDurationMillis);
        dest.writeInt(maxDurationMillis);
        dest.writeLong(createdTime);
        dest.writeString(fileName);
        dest.writeInt(zoomLevel);
        dest.writeInt(exposure);
        dest.writeInt(maxCount);

        dest.writeInt(pageMode);
        dest.writeInt(defaultPage);
        dest.writeInt(scene);
        dest.writeByte((byte) (beautyEnabled ? 1 : 0));
        dest.writeByte((byte) (stickerEnabled ? 1 : 0));
        dest.writeString(stickerUrl);
        dest.writeInt(recorderType);
        dest.writeInt(recordMode);
        dest.writeInt(maxPicCount);
        // cameraFacing must be non-null here, since ordinal() is called on it directly.
        dest.writeInt(cameraFacing.ordinal());
        dest.writeInt(captureType);
        dest.writeInt(captureMode);
        dest.writeInt(type);
        dest.writeInt(fromType);
        dest.writeByte((byte) (needPreview ? 1 : 0));
        dest.writeInt(minDuration);
        dest.writeInt(maxDuration);
        dest.writeLong(activityId);
        dest.writeString(activityName);
    }
}
