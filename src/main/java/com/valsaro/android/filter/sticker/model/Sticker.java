/*
 * Holds one sticker's id, title and image address, filled by Gson from a topic's "stickers" array
 * and passed between Android components as a Parcelable. writeToParcel writes id, title and image
 * in that order, and the Parcel constructor reads them back in the same order, so the two must
 * change together. CREATOR builds instances from a Parcel through that constructor.
 */
package com.valsaro.android.filter.sticker.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class Sticker implements Parcelable {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 贴纸 id
     */
    @SerializedName(value = "sticker_id")
    public int mStickerId;

    /**
     * 贴纸名称
     */
    @SerializedName(value = "sticker_title")
    public String mStickerTitle;

    /**
     * 贴纸图片地址
     */
    @SerializedName(value = "sticker_img")
    public String mStickerImg;

    /**
     * Lets callers create an empty sticker and then set its public fields.
     */
    public Sticker() {
    }

    /**
     * Reads in writeToParcel's order; reading in any other order would put the title into the
     * image field or fail on the int.
     */
    public Sticker(Parcel in) {
        mStickerId = in.readInt();
        mStickerTitle = in.readString();
        mStickerImg = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (PatchProxy.isSupport(new Object[]{dest, flags}, this, changeQuickRedirect, false, 239, new Class[]{Parcel.class, int.class}, void.class)) {
            PatchProxy.accessDispatch(new Object[]{dest, flags}, this, changeQuickRedirect, false, 239, new Class[]{Parcel.class, int.class}, void.class);
        } else {
            dest.writeInt(mStickerId);
            dest.writeString(mStickerTitle);
            dest.writeString(mStickerImg);
        }
    }

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public Sticker createFromParcel(Parcel in) {
            if (PatchProxy.isSupport(new Object[]{in}, this, changeQuickRedirect, false, 238, new Class[]{Parcel.class}, Sticker.class)) {
                return (Sticker) PatchProxy.accessDispatch(new Object[]{in}, this, changeQuickRedirect, false, 238, new Class[]{Parcel.class}, Sticker.class);
            } else {
                return new Sticker(in);
            }
        }

        @Override
        public Sticker[] newArray(int size) {
            // Returns an array of nulls of the requested length, which Parcelable arrays need.
            return new Sticker[size];
        }
    };
}
