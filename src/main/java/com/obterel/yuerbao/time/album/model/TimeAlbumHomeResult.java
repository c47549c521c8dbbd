/*
 * Gson model of the album home response: a page of body items, a list of header items and a photo
 * shop entry. getList hands the body items to the PageModel base as the page's list, and both list
 * getters replace a missing list with an empty one so callers never get null. FmtDate, Feed and
 * Image can also be written to and read from an Android Parcel, with Feed carrying its Image list
 * inside.
 */
package com.obterel.yuerbao.time.album.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obterel.yuerbao.time.smartalbum.model.PhotoShop;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.ArrayList;
import java.util.List;

public class TimeAlbumHomeResult extends PageModel<TimeAlbumHomeResult.BodyItem> {

    @SerializedName("photo_shop")
    public PhotoShop mPhotoShop;

    @Expose
    @SerializedName("head_items")
    private List<HeaderItem> mHeaders;

    @Expose
    @SerializedName("body_items")
    private List<BodyItem> mBodyList;

    /**
     * Stores the empty list it creates, so later calls return that same list and items added to it
     * are kept.
     */
    public List<HeaderItem> getHeaders() {
        if (mHeaders == null) {
            mHeaders = new ArrayList<>(0);
        }
        return mHeaders;
    }

    /**
     * Supplies the body items as the page list for PageModel, with the same empty-list rule as
     * getHeaders.
     */
    @Override
    public List<BodyItem> getList() {
        if (mBodyList == null) {
            mBodyList = new ArrayList<>(0);
        }
        return mBodyList;
    }

    public static class HeaderItem {
        @Expose
        @SerializedName("img_url")
        public String imgUrl;

        @Expose
        @SerializedName("target_url")
        public String targetUrl;

        @Expose
        @SerializedName("title")
        public String title;

        @Expose
        @SerializedName("is_video")
        public boolean isVideo;

        @Expose
        @SerializedName("duration")
        public int duration;

        @Expose
        @SerializedName("desc")
        public String desc;
    }

    public static class BodyItem {
        @Expose
        @SerializedName("fmt_date")
        private FmtDate fmtDate;

        @Expose
        @SerializedName("feed")
        private Feed feed;

        @Expose
        @SerializedName("target_url")
        public String targetUrl;

        @Expose
        @SerializedName("render_type")
        public int renderType;

        /**
         * When fmtDate is missing, a fresh empty FmtDate is returned on each call and not stored,
         * so changes made to it are lost.
         */
        public FmtDate getFmtDate() {
            return fmtDate == null ? new FmtDate() : fmtDate;
        }

        /**
         * Same rule as getFmtDate: a missing feed yields a new, unsaved Feed whose getImgs gives
         * an empty list.
         */
        public Feed getFeed() {
            return feed == null ? new Feed() : feed;
        }
    }

    public static class FmtDate implements Parcelable {
        @Expose
        @SerializedName("title")
        public String title;

        /**
         * Reads back the single title string that writeToParcel writes.
         */
        protected FmtDate(Parcel in) {
            title = in.readString();
        }

        public FmtDate() {
        }

        public static final Creator<FmtDate> CREATOR = new Creator<FmtDate>() {
            @Override
            public FmtDate createFromParcel(Parcel in) {
                return new FmtDate(in);
            }

            @Override
            public FmtDate[] newArray(int size) {
                return new FmtDate[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
        }
    }

    public static class Feed implements Parcelable {
        @Expose
        @SerializedName("title")
        public String title;
        @Expose
        @SerializedName("baby_age")
        public String babyAge;
        @Expose
        @SerializedName("desc")
        public String desc;

        @Expose
        @SerializedName("imgs")
        private ArrayList<Image> imgs;

        public Feed() {
        }

        /**
         * Creates and stores an empty list when imgs is null, which also covers a null list read
         * back from a Parcel.
         */
        public ArrayList<Image> getImgs() {
            if (imgs == null) {
                imgs = new ArrayList<>(0);
            }
            return imgs;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them: title, babyAge, desc, then
         * the typed Image list. Changing one order without the other shifts every later value.
         */
        protected Feed(Parcel in) {
            title = in.readString();
            babyAge = in.readString();
            desc = in.readString();
            imgs = in.createTypedArrayList(Image.CREATOR);
        }

        public static final Creator<Feed> CREATOR = new Creator<Feed>() {
            @Override
            public Feed createFromParcel(Parcel in) {
                return new Feed(in);
            }

            @Override
            public Feed[] newArray(int size) {
                return new Feed[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(babyAge);
            dest.writeString(desc);
            // A null list is written as a null marker, which createTypedArrayList reads back as
            // null.
            dest.writeTypedList(imgs);
        }
    }

    public static class Image implements Parcelable {
        @Expose
        @SerializedName("img_url")
        public String imgUrl;
        @Expose
        @SerializedName("is_video")
        public boolean video;
        @Expose
        @SerializedName("duration")
        public int duration;

        /**
         * The boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
         * back as true. The order url, flag, duration must match writeToParcel.
         */
        protected Image(Parcel in) {
            imgUrl = in.readString();
            video = in.readByte() != 0;
            duration = in.readInt();
        }

        public static final Creator<Image> CREATOR = new Creator<Image>() {
            @Override
            public Image createFromParcel(Parcel in) {
                return new Image(in);
            }

            @Override
            public Image[] newArray(int size) {
                return new Image[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(imgUrl);
            dest.writeByte((byte) (video ? 1 : 0));
            dest.writeInt(duration);
        }
    }
}
