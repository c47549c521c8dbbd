/*
 * Model for one sticker, filled by Gson from the exposed JSON keys and passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor move the same five strings
 * in the same order, and CREATOR rebuilds instances through that constructor. The crop rectangle,
 * rotation, mirror flag and mSortId live only in memory: they carry no @Expose and are not
 * parceled, so a copy rebuilt from a Parcel has null, 0 and false for them. Each PatchProxy guard,
 * when it reports support, runs accessDispatch in place of the method body.
 */
package com.valsaro.android.image.filtershow.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class StickerInfo extends com.valsaro.android.net.model.BaseModel implements Parcelable {

    public static ChangeQuickRedirect changeQuickRedirect;
    public static final String MARK_NONE = "0";
    public static final String MARK_NEW = "1";
    public static final String MARK_HOT = "2";

    @Expose
    @SerializedName("img")
    public String mImg;
    @Expose
    @SerializedName("sticker_title")
    public String mStickerTitle;
    @Expose
    @SerializedName("sticker_id")
    public String mStickerId;
    @Expose
    @SerializedName("sticker_topic")
    public String mStickerTopic;
    @Expose
    @SerializedName("mark")
    public String mMark;
    public int mSortId;

    /**
     * setCropRect stores the caller's RectF reference, so later changes to that rectangle show
     * through getCropRect.
     */
    private RectF cropRect;
    private float rotation;
    private boolean mirror;

    public StickerInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every value
     * into the wrong field.
     */
    public StickerInfo(Parcel source) {
        mImg = source.readString();
        mStickerTitle = source.readString();
        mStickerId = source.readString();
        mStickerTopic = source.readString();
        mMark = source.readString();
    }

    /**
     * Its own changeQuickRedirect field is separate from the outer class's, so createFromParcel is
     * guarded independently.
     */
    public static final Creator<StickerInfo> CREATOR
            = new Creator() {
        public static ChangeQuickRedirect changeQuickRedirect;

        public StickerInfo createFromParcel(Parcel source) {
            if (PatchProxy.isSupport(new Object[]{source}, this, changeQuickRedirect, false, 894, new Class[]{Parcel.class}, StickerInfo.class)) {
                return (StickerInfo) PatchProxy.accessDispatch(new Object[]{source}, this, changeQuickRedirect, false, 894, new Class[]{Parcel.class}, StickerInfo.class);
            }
            return new StickerInfo(source);
        }

        public StickerInfo[] newArray(int size) {
            return new StickerInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because the parcel carries only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (PatchProxy.isSupport(new Object[]{dest, new Integer(flags)}, this, changeQuickRedirect, false, 895, new Class[]{Parcel.class, Integer.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{dest, new Integer(flags)}, this, changeQuickRedirect, false, 895, new Class[]{Parcel.class, Integer.TYPE}, Void.TYPE);
        } else {
            dest.writeString(mImg);
            dest.writeString(mStickerTitle);
            dest.writeString(mStickerId);
            dest.writeString(mStickerTopic);
            dest.writeString(mMark);
        }
    }

    public RectF getCropRect() {
        return cropRect;
    }

    public void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }


    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }
}
