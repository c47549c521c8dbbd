package com.obterel.yuerbao.babymanager.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One baby as fetched on its own (yuerbao.time.baby.get).
 */
public class BabyInfo extends Baby implements Parcelable {

    /** 1 boy, 2 girl, 0 not set. */
    public int baby_gender;
    /** The pregnancy profile's placenta values, as the server words them. */
    public String placenta_weight;
    public String placenta_height;
    /** Which album page the album route opens: 1 album home, 2 album creation, 3 import. */
    public int jump_type;
    public int img_cnt;
    public int video_cnt;

    // The profile screens keep the baby across a restart of the activity; every field goes
    // through its serialized form.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BabyInfo> CREATOR = new Creator<BabyInfo>() {
        @Override
        public BabyInfo createFromParcel(Parcel source) {
            return (BabyInfo) source.readSerializable();
        }

        @Override
        public BabyInfo[] newArray(int size) {
            return new BabyInfo[size];
        }
    };
}
