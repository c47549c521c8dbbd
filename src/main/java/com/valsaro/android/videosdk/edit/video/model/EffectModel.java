/*
 * Carries an effect's integer type and text label between Android components as a Parcelable.
 * CREATOR sends Android's createFromParcel and newArray calls to the Parcel constructor and to a
 * typed array.
 */
package com.valsaro.android.videosdk.edit.video.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EffectModel implements Parcelable{
    public static final Creator<EffectModel> CREATOR=new Creator() {
        public EffectModel createEffectModel(Parcel in) {
            return new EffectModel(in);
        }

        public EffectModel[] newEffectModelArray(int size) {
            return new EffectModel[size];
        }

        @Override
        public Object[] newArray(int size) {
            return this.newEffectModelArray(size);
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return this.createEffectModel(source);
        }
    };

    public int type;

    public String label;

    public EffectModel() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them, int type first and then the label
     * string. Changing one side without the other misreads the parcel.
     */
    protected EffectModel(Parcel in) {
        type = in.readInt();
        label = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(label);
    }
}
