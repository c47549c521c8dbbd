/*
 * A sticker as sent by the server (id, title and image URL) plus local editing state: scale,
 * placement bounds and selection. It implements Parcelable so it can travel in Intents and
 * Bundles. The parcel constructor and writeToParcel must handle the six fields in the same order,
 * or every field after the first mismatch reads the wrong bytes.
 */
package com.valsaro.android.image.sticker.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Sticker implements Parcelable {
    @SerializedName("sticker_id")
    public int stickerId;
    @SerializedName("sticker_title")
    public String title;
    @SerializedName("sticker_img")
    public String imageUrl;

    private float scale;
    private RectF bounds;
    private boolean selected;

    public Sticker() {
    }

    protected Sticker(Parcel in) {
        stickerId = in.readInt();
        title = in.readString();
        imageUrl = in.readString();
        scale = in.readFloat();
        // bounds may be null: writeParcelable then writes a null marker, and readParcelable
        // returns null for it.
        bounds = in.readParcelable(RectF.class.getClassLoader());
        // The boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        selected = in.readByte() != 0;
    }

    /**
     * Android rebuilds instances and arrays from a parcel through this field, which must be
     * public, static and named CREATOR.
     */
    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    public RectF getBounds() {
        return bounds;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(stickerId);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeFloat(scale);
        dest.writeParcelable(bounds, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

}
