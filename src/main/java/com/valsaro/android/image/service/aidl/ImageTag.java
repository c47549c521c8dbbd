/*
 * Carries one local image's path, md5 and upload tag across a Parcel: CREATOR rebuilds an instance
 * through the Parcel constructor, which reads the fields in the order writeToParcel writes them.
 */
package com.valsaro.android.image.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The md5 and upload tag of a local image, keyed by its path. Parcel layout: path, md5, uploadTag.
 */
public class ImageTag implements Parcelable {

    public static final Creator<ImageTag> CREATOR = new Creator<ImageTag>() {
        @Override
        public ImageTag createFromParcel(Parcel in) {
            return new ImageTag(in);
        }

        @Override
        public ImageTag[] newArray(int size) {
            return new ImageTag[size];
        }
    };
    public String path;
    public String md5;
    public int uploadTag;

    public ImageTag(String path, String md5, int uploadTag) {
        this.path = path;
        this.md5 = md5;
        this.uploadTag = uploadTag;
    }

    /**
     * Reads must keep writeToParcel's order (path, md5, uploadTag); swapping the two string reads
     * would silently put each value in the other field.
     */
    protected ImageTag(Parcel in) {
        path = in.readString();
        md5 = in.readString();
        uploadTag = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(md5);
        dest.writeInt(uploadTag);
    }
}
