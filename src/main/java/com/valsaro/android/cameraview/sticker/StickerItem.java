/*
 * Sticker entry decoded by Gson from the list API that can be passed through a Parcel. Only the
 * id, icon URL and download URL are parcelled; the downloaded flag is local state, so a copy read
 * from a Parcel starts as false and is re-checked on disk when bound.
 */
package com.valsaro.android.cameraview.sticker;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StickerItem implements Parcelable {

    @SerializedName("id")
    public int stickerId;

    @SerializedName("img")
    public String iconUrl;

    @SerializedName("url")
    public String downloadUrl;

    public boolean downloaded;

    public StickerItem() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    protected StickerItem(Parcel in) {
        stickerId = in.readInt();
        iconUrl = in.readString();
        downloadUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(stickerId);
        dest.writeString(iconUrl);
        dest.writeString(downloadUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StickerItem> CREATOR = new Creator<StickerItem>() {
        @Override
        public StickerItem createFromParcel(Parcel in) {
            return new StickerItem(in);
        }

        @Override
        public StickerItem[] newArray(int size) {
            return new StickerItem[size];
        }
    };
}
