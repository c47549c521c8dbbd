/*
 * Parcelable pair of a media id and a face flag, sent to listeners in sync results.
 */
package com.valsaro.android.image.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageId implements Parcelable {

    public static final Creator<ImageId> CREATOR = new Creator<ImageId>() {
        @Override
        public ImageId createFromParcel(Parcel in) {
            return new ImageId(in);
        }

        @Override
        public ImageId[] newArray(int size) {
            return new ImageId[size];
        }
    };
    public int mediaId;
    public boolean hasFace;

    public ImageId() {

    }

    public ImageId(int mediaId, boolean hasFace) {
        this.mediaId = mediaId;
        this.hasFace = hasFace;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: the int id, then the flag as one
     * byte, where any non-zero value means true.
     */
    protected ImageId(Parcel in) {
        mediaId = in.readInt();
        hasFace = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mediaId);
        dest.writeByte((byte) (hasFace ? 1 : 0));
    }
}
