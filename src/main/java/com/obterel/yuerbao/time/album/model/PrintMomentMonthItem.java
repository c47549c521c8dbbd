/*
 * Models one entry of the print-moment month list, read from JSON through Gson and passed between
 * components as a Parcelable. An entry holds a render type, a target URL, a formatted date and a
 * feed, and the feed holds text fields and a list of images. Each nested class writes its fields
 * to a Parcel and reads them back in the same order in its protected constructor, which its
 * CREATOR calls. Nested objects go through writeParcelable or writeTypedList, so a whole entry
 * round-trips with one call.
 */
package com.obterel.yuerbao.time.album.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description: 导出时刻 时刻结构
 */
public class PrintMomentMonthItem implements Parcelable {

    @SerializedName("render_type")
    public int renderType;

    @SerializedName("target_url")
    public String targetUrl;

    @SerializedName("fmt_date")
    public FmtDate fmtDate;

    @SerializedName("feed")
    public Feed feed;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel is read by position, so this order must match the Parcel constructor exactly; a
        // new field must be added at the same position in both.
        dest.writeInt(this.renderType);
        dest.writeString(this.targetUrl);
        dest.writeParcelable(this.fmtDate, flags);
        dest.writeParcelable(this.feed, flags);
    }

    protected PrintMomentMonthItem(Parcel in) {
        this.renderType = in.readInt();
        this.targetUrl = in.readString();
        // The nested types' class loaders let readParcelable rebuild them, and a null fmtDate or
        // feed written by writeParcelable reads back as null.
        this.fmtDate = in.readParcelable(FmtDate.class.getClassLoader());
        this.feed = in.readParcelable(Feed.class.getClassLoader());
    }

    public static final Parcelable.Creator<PrintMomentMonthItem> CREATOR = new Parcelable.Creator<PrintMomentMonthItem>() {
        @Override
        public PrintMomentMonthItem createFromParcel(Parcel source) {
            return new PrintMomentMonthItem(source);
        }

        @Override
        public PrintMomentMonthItem[] newArray(int size) {
            return new PrintMomentMonthItem[size];
        }
    };

    /**
     * 时刻内容实体结构
     */
    public static class Feed implements Parcelable {

        @SerializedName("title")
        public String title;

        @SerializedName("gmt_month")
        public String gmtMonth;

        @SerializedName("desc")
        public String desc;

        @SerializedName("baby_age")
        public String babyAge;

        @SerializedName("imgs")
        public List<Img> imgs;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.gmtMonth);
            dest.writeString(this.desc);
            dest.writeString(this.babyAge);
            // Pairs with createTypedArrayList(Img.CREATOR) in the constructor; a null list is
            // written so that it reads back as null.
            dest.writeTypedList(this.imgs);
        }

        protected Feed(Parcel in) {
            this.title = in.readString();
            this.gmtMonth = in.readString();
            this.desc = in.readString();
            this.babyAge = in.readString();
            this.imgs = in.createTypedArrayList(Img.CREATOR);
        }

        public static final Parcelable.Creator<Feed> CREATOR = new Parcelable.Creator<Feed>() {
            @Override
            public Feed createFromParcel(Parcel source) {
                return new Feed(source);
            }

            @Override
            public Feed[] newArray(int size) {
                return new Feed[size];
            }
        };
    }

    public static class Img implements Parcelable {

        @SerializedName("is_video")
        public boolean isVideo;

        @SerializedName("img_url")
        public String imgUrl;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The boolean is stored as one byte, 1 or 0, and any non-zero byte reads back as true.
            dest.writeByte(this.isVideo ? (byte) 1 : (byte) 0);
            dest.writeString(this.imgUrl);
        }

        protected Img(Parcel in) {
            this.isVideo = in.readByte() != 0;
            this.imgUrl = in.readString();
        }

        public static final Parcelable.Creator<Img> CREATOR = new Parcelable.Creator<Img>() {
            @Override
            public Img createFromParcel(Parcel source) {
                return new Img(source);
            }

            @Override
            public Img[] newArray(int size) {
                return new Img[size];
            }
        };
    }

    /**
     * Holds only the display title of the entry's date.
     */
    public static class FmtDate implements Parcelable {

        @SerializedName("title")
        public String title;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
        }

        protected FmtDate(Parcel in) {
            this.title = in.readString();
        }

        public static final Parcelable.Creator<FmtDate> CREATOR = new Parcelable.Creator<FmtDate>() {
            @Override
            public FmtDate createFromParcel(Parcel source) {
                return new FmtDate(source);
            }

            @Override
            public FmtDate[] newArray(int size) {
                return new FmtDate[size];
            }
        };
    }
}
