/*
 * Carries one push message that Gson fills from the exposed fields and that travels between
 * components as a Parcelable. The parcel form writes and reads the ten fields in one fixed order,
 * with ints and strings interleaved.
 */
package com.valsaro.android.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HBPushModel implements Parcelable {

    @Expose
    @SerializedName("type")
    public int type;

    @Expose
    @SerializedName("title")
    public String title;        // 通知栏展示时的消息标题

    @Expose
    @SerializedName("desc")
    public String desc;         // 通知栏展示时的消息描述内容

    @Expose
    @SerializedName("target")
    public String target;       // 跳转 scheme

    @Expose
    @SerializedName("data")
    public String data;

    @Expose
    @SerializedName("silent")
    public int silent;

    @Expose
    @SerializedName("color")
    public String color;

    @Expose
    @SerializedName("source")
    public String source;

    @Expose
    @SerializedName("ver")
    public String ver;

    @Expose
    @SerializedName("img")
    public String img;

    /**
     * This raw Creator's createFromParcel and newArray delegate to typed helpers that build
     * HBPushModel objects and arrays. The unchecked warning comes from using the raw type.
     */
    @SuppressWarnings("unchecked")
    public static final Creator<HBPushModel> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return createModel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public HBPushModel createModel(Parcel source) {
            return new HBPushModel(source);
        }

        public HBPushModel[] createArray(int size) {
            return new HBPushModel[size];
        }

    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added, removed or moved
     * in one place must change the same way in the other, or every later value is read from the
     * wrong slot.
     */
    protected HBPushModel(Parcel in) {
        this.type = in.readInt();
        this.title = in.readString();
        this.desc = in.readString();
        this.target = in.readString();
        this.data = in.readString();
        this.silent = in.readInt();
        this.color = in.readString();
        this.source = in.readString();
        this.ver = in.readString();
        this.img = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.target);
        dest.writeString(this.data);
        dest.writeInt(this.silent);
        dest.writeString(this.color);
        dest.writeString(this.source);
        dest.writeString(this.ver);
        dest.writeString(this.img);
    }

    /**
     * Returns zero because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
