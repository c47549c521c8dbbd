/*
 * Models one page of time-album detail entries as Gson reads them from JSON: a title plus a list
 * of FeedItem rows, each holding a render type, a date label, a photo object and a video object.
 * FeedItem, AlbumPhoto and AlbumVideo are Parcelable so they can be handed between Android
 * components, and each writes its fields in a fixed order that its Parcel constructor reads back
 * in exactly the same order. Callers never get null from the getters: getList builds its empty
 * list once and keeps it, while the nested getters build a fresh empty object on each call for an
 * absent field. The getters, the writeToParcel methods and the Creator helpers first consult the
 * static changeQuickRedirect hook, and when PatchProxy accepts the call they return the patched
 * result instead of running their own body.
 */
package com.obterel.yuerbao.tool.time.album.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.PageModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * PageModel is typed with FeedItem, so the base class works over the rows that getList returns
 * from feed_items.
 */
public class TimeAlbumDetailsResult extends PageModel<TimeAlbumDetailsResult.FeedItem> {

    /**
     * Static patch hook shared by every instance; while it is null, each guarded method runs its
     * own body unchanged.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    @SerializedName("title")
    public String title;

    /**
     * Gson fills this from feed_items and leaves it null when the key is missing, which is why
     * callers should go through getList rather than the field.
     */
    @Expose
    @SerializedName("feed_items")
    private List<FeedItem> mItems;

    /**
     * 这里的格式 和 bodyList 的差不多
     */
    public static class FeedItem implements Parcelable {

        public static ChangeQuickRedirect changeQuickRedirect;

        @Expose
        @SerializedName("render_type")
        public int renderType;

        /**
         * Uses the same FmtDate type as the home result's body rows, so both screens read the date
         * label the same way.
         */
        @Expose
        @SerializedName("fmt_date")
        private TimeAlbumHomeResult.FmtDate fmtDate;

        @Expose
        @SerializedName("img")
        private AlbumPhoto photo;

        @Expose
        @SerializedName("video")
        private AlbumVideo video;

        /**
         * Reads fields in the same order writeToParcel writes them: int first, then the three
         * nested parcelables; reordering either side alone would shift every later field. A nested
         * object that was written as null comes back null, and the getters below cover that.
         */
        protected FeedItem(Parcel in) {
            renderType = in.readInt();
            fmtDate = in.readParcelable(TimeAlbumHomeResult.FmtDate.class.getClassLoader());
            photo = in.readParcelable(AlbumPhoto.class.getClassLoader());
            video = in.readParcelable(AlbumVideo.class.getClassLoader());
        }

        /**
         * The empty FmtDate built for a null field is not stored, so each such call returns a new
         * object and changes made to it never reach this item.
         */
        public TimeAlbumHomeResult.FmtDate getFmtDate() {
            if (changeQuickRedirect != null) {
                Object[] objArr = new Object[0];
                // A patch is used only if PatchProxy reports support for this method's fixed
                // index; in that case its result is returned and the fallback below is skipped.
                if (PatchProxy.isSupport(objArr, this, changeQuickRedirect, false, 2423)) {
                    return (TimeAlbumHomeResult.FmtDate) PatchProxy.accessDispatch(objArr, this, changeQuickRedirect, false, 2423);
                }
            }
            return fmtDate == null ? new TimeAlbumHomeResult.FmtDate() : fmtDate;
        }

        /**
         * Same null rule as getFmtDate: a missing img yields a new AlbumPhoto with imgUrl null and
         * momentId 0, rebuilt on every call.
         */
        public AlbumPhoto getPhoto() {
            if (changeQuickRedirect != null) {
                Object[] objArr = new Object[0];
                if (PatchProxy.isSupport(objArr, this, changeQuickRedirect, false, 2424)) {
                    return (AlbumPhoto) PatchProxy.accessDispatch(objArr, this, changeQuickRedirect, false, 2424);
                }
            }
            return photo == null ? new AlbumPhoto() : photo;
        }

        /**
         * A missing video yields a new AlbumVideo whose strings are null and whose numbers are 0,
         * rebuilt on every call.
         */
        public AlbumVideo getVideo() {
            if (changeQuickRedirect != null) {
                Object[] objArr = new Object[0];
                if (PatchProxy.isSupport(objArr, this, changeQuickRedirect, false, 2425)) {
                    return (AlbumVideo) PatchProxy.accessDispatch(objArr, this, changeQuickRedirect, false, 2425);
                }
            }
            return video == null ? new AlbumVideo() : video;
        }

        @Override

        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            if (changeQuickRedirect != null) {
                // The flags int is boxed into the argument array because PatchProxy receives all
                // arguments as Objects.
                Object[] objArr = {dest, new Integer(flags)};
                if (PatchProxy.isSupport(objArr, this, changeQuickRedirect, false, 2426)) {
                    PatchProxy.accessDispatchVoid(objArr, this, changeQuickRedirect, false, 2426);
                    return;
                }
            }
            // Write order is the parcel contract: renderType, fmtDate, photo, video, matching the
            // Parcel constructor field for field.
            dest.writeInt(renderType);
            dest.writeParcelable(fmtDate, flags);
            dest.writeParcelable(photo, flags);
            dest.writeParcelable(video, flags);
        }

        /**
         * Both Creator callbacks delegate to the public helpers below, so a patch on those helpers
         * also changes how the framework builds items from a parcel.
         */
        public static final Creator<FeedItem> CREATOR = new Creator<FeedItem>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public FeedItem createFromParcel(Parcel in) {
                return parseParcel(in);
            }

            @Override
            public FeedItem[] newArray(int size) {
                return newTypedArray(size);
            }

            // Without a patch this just runs the protected Parcel constructor, which consumes the
            // parcel from its current read position.
            public FeedItem parseParcel(Parcel in) {
                if (changeQuickRedirect != null) {
                    Object[] objArr = new Object[]{in};
                    if (PatchProxy.isSupport(objArr, this, changeQuickRedirect, false, 2421)) {
                        return (FeedItem) PatchProxy.accessDispatch(objArr, this, changeQuickRedirect, false, 2421);
                    }
                }
                return new FeedItem(in);
            }

            // Returns an array of the given size filled with nulls; a negative size throws
            // NegativeArraySizeException.
            public FeedItem[] newTypedArray(int size) {
                if (changeQuickRedirect != null) {
                    Object[] objArr = new Object[]{Integer.valueOf(size)};
                    if (PatchProxy.isSupport(objArr, this, changeQuickRedirect, false, 2422)) {
                        return (FeedItem[]) PatchProxy.accessDispatch(objArr, this, changeQuickRedirect, false, 2422);
                    }
                }
                return new FeedItem[size];
            }
        };
    }

    /**
     * 封装图片
     */
    public static class AlbumPhoto implements Parcelable {

        public static ChangeQuickRedirect changeQuickRedirect;

        @Expose
        @SerializedName("img_url")
        public String imgUrl;

        @Expose
        @SerializedName("moment_id")
        public long momentId;

        /**
         * Public no-arg constructor that getPhoto uses for its empty fallback.
         */
        public AlbumPhoto() {
        }

        /**
         * Reads the string before the long, the same order writeToParcel uses; a null imgUrl
         * survives the round trip as null.
         */
        protected AlbumPhoto(Parcel in) {
            imgUrl = in.readString();
            momentId = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            if (changeQuickRedirect != null) {
                Object[] objArr = {dest, new Integer(flags)};
                if (PatchProxy.isSupport(objArr, this, changeQuickRedirect, false, 2417)) {
                    PatchProxy.accessDispatchVoid(objArr, this, changeQuickRedirect, false, 2417);
                    return;
                }
            }
            // Must stay in step with the Parcel constructor above: string first, then the long.
            dest.writeString(imgUrl);
            dest.writeLong(momentId);
        }

        public static final Creator<AlbumPhoto> CREATOR = new Creator<AlbumPhoto>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public AlbumPhoto createFromParcel(Parcel in) {
                return parseParcel(in);
            }

            @Override
            public AlbumPhoto[] newArray(int size) {
                return newTypedArray(size);
            }

            public AlbumPhoto parseParcel(Parcel in) {
                if (changeQuickRedirect != null) {
                    Object[] objArr = new Object[]{in};
                    if (PatchProxy.isSupport(objArr, this, changeQuickRedirect, false, 2415)) {
                        return (AlbumPhoto) PatchProxy.accessDispatch(objArr, this, changeQuickRedirect, false, 2415);
                    }
                }
                return new AlbumPhoto(in);
            }

            public AlbumPhoto[] newTypedArray(int size) {
                if (changeQuickRedirect != null) {
                    Object[] objArr = new Object[]{Integer.valueOf(size)};
                    if (PatchProxy.isSupport(objArr, this, changeQuickRedirect, false, 2416)) {
                        return (AlbumPhoto[]) PatchProxy.accessDispatch(objArr, this, changeQuickRedirect, false, 2416);
                    }
                }
                return new AlbumPhoto[size];
            }
        };
    }

    /**
     * 封装视频
     */
    public static class AlbumVideo implements Parcelable {

        public static ChangeQuickRedirect changeQuickRedirect;

        @Expose
        @SerializedName("img_url")
        public String imgUrl;

        @Expose
        @SerializedName("moment_id")
        public long momentId;

        @Expose
        @SerializedName("duration")
        public int duration;

        @Expose
        @SerializedName("medium_thumb")
        public String mediumThumb;

        @Expose
        @SerializedName("origin_thumb")
        public String originThumb;

        @Expose
        @SerializedName("high_thumb")
        public String highThumb;

        @Expose
        @SerializedName("low_thumb")
        public String lowThumb;

        /**
         * Public no-arg constructor that getVideo uses for its empty fallback.
         */
        public AlbumVideo() {
        }

        /**
         * The four thumbnail strings are read as high, medium, low, origin, which is not their
         * declaration order; only agreement with writeToParcel matters, so keep the two lists in
         * the same order.
         */
        protected AlbumVideo(Parcel in) {
            imgUrl = in.readString();
            momentId = in.readLong();
            duration = in.readInt();
            highThumb = in.readString();
            mediumThumb = in.readString();
            lowThumb = in.readString();
            originThumb = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            if (changeQuickRedirect != null) {
                Object[] objArr = {dest, new Integer(flags)};
                if (PatchProxy.isSupport(objArr, this, changeQuickRedirect, false, 2420)) {
                    PatchProxy.accessDispatchVoid(objArr, this, changeQuickRedirect, false, 2420);
                    return;
                }
            }
            dest.writeString(imgUrl);
            dest.writeLong(momentId);
            // Sequence here is imgUrl, momentId, duration, then high, medium, low and origin
            // thumbnails, mirrored one to one by the Parcel constructor.
            dest.writeInt(duration);
            dest.writeString(highThumb);
            dest.writeString(mediumThumb);
            dest.writeString(lowThumb);
            dest.writeString(originThumb);
        }

        public static final Creator<AlbumVideo> CREATOR = new Creator<AlbumVideo>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public AlbumVideo createFromParcel(Parcel in) {
                return parseParcel(in);
            }

            @Override
            public AlbumVideo[] newArray(int size) {
                return newTypedArray(size);
            }

            public AlbumVideo parseParcel(Parcel in) {
                if (changeQuickRedirect != null) {
                    Object[] objArr = new Object[]{in};
                    if (PatchProxy.isSupport(objArr, this, changeQuickRedirect, false, 2418)) {
                        return (AlbumVideo) PatchProxy.accessDispatch(objArr, this, changeQuickRedirect, false, 2418);
                    }
                }
                return new AlbumVideo(in);
            }

            public AlbumVideo[] newTypedArray(int size) {
                if (changeQuickRedirect != null) {
                    Object[] objArr = new Object[]{Integer.valueOf(size)};
                    if (PatchProxy.isSupport(objArr, this, changeQuickRedirect, false, 2419)) {
                        return (AlbumVideo[]) PatchProxy.accessDispatch(objArr, this, changeQuickRedirect, false, 2419);
                    }
                }
                return new AlbumVideo[size];
            }
        };
    }

    /**
     * Unlike the nested getters, this stores the empty list it builds, so a page without
     * feed_items gets one empty ArrayList on the first call and that same instance on every later
     * call, and items added to it stay.
     */
    @Override
    public List<FeedItem> getList() {
        if (changeQuickRedirect != null) {
            Object[] objArr = new Object[0];
            if (PatchProxy.isSupport(objArr, this, changeQuickRedirect, false, 2427)) {
                return (List) PatchProxy.accessDispatch(objArr, this, changeQuickRedirect, false, 2427);
            }
        }
        if (mItems == null) {
            mItems = new ArrayList<>(0);
        }
        return mItems;
    }

}
