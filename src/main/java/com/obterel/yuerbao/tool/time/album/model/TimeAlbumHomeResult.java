/*
 * Models the time-album home response as Gson reads it from JSON: a list of header cards plus a
 * list of body rows, the body rows being what the PageModel base pages over through getList. Each
 * body row pairs a render type and target URL with a FmtDate label and a Feed holding a title, age
 * text, description and a list of Image entries. FmtDate, Feed and Image are Parcelable and write
 * and read their fields in one matching order, while HeaderItem and BodyItem are only filled from
 * JSON. Getters replace absent data with empty values, and the guarded methods defer to the static
 * changeQuickRedirect hook through PatchProxy whenever a patch claims the call.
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
 * PageModel is typed with BodyItem, so the paged list is body_items, while head_items is reached
 * only through getHeaders.
 */
public class TimeAlbumHomeResult extends PageModel<TimeAlbumHomeResult.BodyItem> {

    /**
     * Static patch hook shared by all instances of this class; each nested class keeps its own
     * separate hook.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Gson fills this from head_items and leaves it null when the key is absent.
     */
    @Expose
    @SerializedName("head_items")
    private List<HeaderItem> mHeaders;

    @Expose
    @SerializedName("body_items")
    private List<BodyItem> mBodyList;

    /**
     * Builds and stores an empty list the first time head_items is missing, so later calls return
     * that same list.
     */
    public List<HeaderItem> getHeaders() {
        if (changeQuickRedirect != null) {
            Object[] objArr = new Object[0];
            if (PatchProxy.isSupport(objArr, this, changeQuickRedirect, false, 2440)) {
                return (List) PatchProxy.accessDispatch(objArr, this, changeQuickRedirect, false, 2440);
            }
        }
        if (mHeaders == null) {
            mHeaders = new ArrayList<>(0);
        }
        return mHeaders;
    }

    /**
     * Same lazy rule as getHeaders: a response without body_items gets one stored empty ArrayList,
     * so the caller never receives null.
     */
    @Override
    public List<BodyItem> getList() {
        if (changeQuickRedirect != null) {
            Object[] objArr = new Object[0];
            if (PatchProxy.isSupport(objArr, this, changeQuickRedirect, false, 2441)) {
                return (List) PatchProxy.accessDispatch(objArr, this, changeQuickRedirect, false, 2441);
            }
        }
        if (mBodyList == null) {
            mBodyList = new ArrayList<>(0);
        }
        return mBodyList;
    }


    /**
     * Plain JSON holder with no Parcel support and no getters; every field may be null or default
     * when its key is missing.
     */
    public static class HeaderItem {

        @Expose
        @SerializedName("title")
        public String title;

        @Expose
        @SerializedName("img_url")
        public String imgUrl;

        @Expose
        @SerializedName("is_video")
        public boolean isVideo;

        @Expose
        @SerializedName("duration")
        public int duration;

        @Expose
        @SerializedName("target_url")
        public String targetUrl;

        @Expose
        @SerializedName("desc")
        public String desc;

    }

    /**
     * Not Parcelable, so a row is passed on by handing over its FmtDate or Feed, both of which
     * are.
     */
    public static class BodyItem {

        public static ChangeQuickRedirect changeQuickRedirect;

        @Expose
        @SerializedName("render_type")
        public int renderType;

        @Expose
        @SerializedName("fmt_date")
        private FmtDate fmtDate;

        @Expose
        @SerializedName("feed")
        private Feed feed;

        @Expose
        @SerializedName("target_url")
        public String targetUrl;


        /**
         * The empty FmtDate for a missing fmt_date is built fresh on each call and not kept on the
         * row, so edits to it are lost.
         */
        public FmtDate getFmtDate() {
            if (changeQuickRedirect != null) {
                Object[] objArr = new Object[0];
                if (PatchProxy.isSupport(objArr, this, changeQuickRedirect, false, 2428)) {
                    return (FmtDate) PatchProxy.accessDispatch(objArr, this, changeQuickRedirect, false, 2428);
                }
            }
            return fmtDate == null ? new FmtDate() : fmtDate;
        }

        /**
         * Returns a new empty Feed when feed is absent, with null strings and images still null
         * until getImages is called on it.
         */
        public Feed getFeed() {
            if (changeQuickRedirect != null) {
                Object[] objArr = new Object[0];
                if (PatchProxy.isSupport(objArr, this, changeQuickRedirect, false, 2429)) {
                    return (Feed) PatchProxy.accessDispatch(objArr, this, changeQuickRedirect, false, 2429);
                }
            }
            return feed == null ? new Feed() : feed;
        }
    }

    /**
     * Also used by the detail result's FeedItem, so its parcel layout is shared by both screens.
     */
    public static class FmtDate implements Parcelable {

        public static ChangeQuickRedirect changeQuickRedirect;

        @Expose
        @SerializedName("title")
        public String title;

        public FmtDate() {
        }

        /**
         * Reads the single title string written by writeToParcel; a null title comes back null.
         */
        protected FmtDate(Parcel in) {
            title = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            if (changeQuickRedirect != null) {
                Object[] objArr = {dest, new Integer(flags)};
                if (PatchProxy.isSupport(objArr, this, changeQuickRedirect, false, 2436)) {
                    PatchProxy.accessDispatchVoid(objArr, this, changeQuickRedirect, false, 2436);
                    return;
                }
            }
            dest.writeString(title);
        }

        /**
         * The Creator callbacks route through patchable helpers, so a patch there changes how the
         * framework rebuilds FmtDate objects.
         */
        public static final Creator<FmtDate> CREATOR = new Creator<FmtDate>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public FmtDate createFromParcel(Parcel in) {
                return parseParcel(in);
            }

            @Override
            public FmtDate[] newArray(int size) {
                return newTypedArray(size);
            }

            public FmtDate parseParcel(Parcel in) {
                if (changeQuickRedirect != null) {
                    Object[] objArr = new Object[]{in};
                    if (PatchProxy.isSupport(objArr, this, changeQuickRedirect, false, 2434)) {
                        return (FmtDate) PatchProxy.accessDispatch(objArr, this, changeQuickRedirect, false, 2434);
                    }
                }
                return new FmtDate(in);
            }

            public FmtDate[] newTypedArray(int size) {
                if (changeQuickRedirect != null) {
                    Object[] objArr = new Object[]{Integer.valueOf(size)};
                    if (PatchProxy.isSupport(objArr, this, changeQuickRedirect, false, 2435)) {
                        return (FmtDate[]) PatchProxy.accessDispatch(objArr, this, changeQuickRedirect, false, 2435);
                    }
                }
                return new FmtDate[size];
            }
        };
    }

    /**
     * Text and images for one body row; images stays private so callers reach it through getImages
     * and its empty-list fallback.
     */
    public static class Feed implements Parcelable {

        public static ChangeQuickRedirect changeQuickRedirect;

        @Expose
        @SerializedName("title")
        public String title;

        @Expose
        @SerializedName("baby_age")
        public String babyAge;

        @Expose
        @SerializedName("desc")
        public String desc;

        /**
         * Declared as ArrayList because the Parcel constructor assigns it the ArrayList that
         * createTypedArrayList returns.
         */
        @Expose
        @SerializedName("imgs")
        private ArrayList<Image> images;

        public Feed() {
        }

        /**
         * Reads the three strings in write order and then the typed image list through
         * Image.CREATOR; a list written as null is read back as null.
         */
        protected Feed(Parcel in) {
            title = in.readString();
            babyAge = in.readString();
            desc = in.readString();
            images = in.createTypedArrayList(Image.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            if (changeQuickRedirect != null) {
                Object[] objArr = {dest, new Integer(flags)};
                if (PatchProxy.isSupport(objArr, this, changeQuickRedirect, false, 2433)) {
                    PatchProxy.accessDispatchVoid(objArr, this, changeQuickRedirect, false, 2433);
                    return;
                }
            }
            dest.writeString(title);
            dest.writeString(babyAge);
            dest.writeString(desc);
            // The image list goes last, after the three strings, matching the read side; each
            // element is written through its own writeToParcel.
            dest.writeTypedList(images);
        }

        public static final Creator<Feed> CREATOR = new Creator<Feed>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public Feed createFromParcel(Parcel in) {
                return parseParcel(in);
            }

            @Override
            public Feed[] newArray(int size) {
                return newTypedArray(size);
            }

            public Feed parseParcel(Parcel in) {
                if (changeQuickRedirect != null) {
                    Object[] objArr = new Object[]{in};
                    if (PatchProxy.isSupport(objArr, this, changeQuickRedirect, false, 2430)) {
                        return (Feed) PatchProxy.accessDispatch(objArr, this, changeQuickRedirect, false, 2430);
                    }
                }
                return new Feed(in);
            }

            public Feed[] newTypedArray(int size) {
                if (changeQuickRedirect != null) {
                    Object[] objArr = new Object[]{Integer.valueOf(size)};
                    if (PatchProxy.isSupport(objArr, this, changeQuickRedirect, false, 2431)) {
                        return (Feed[]) PatchProxy.accessDispatch(objArr, this, changeQuickRedirect, false, 2431);
                    }
                }
                return new Feed[size];
            }
        };

        /**
         * Stores the empty list it creates, so images added to the result stay on this Feed and
         * are written out by writeToParcel.
         */
        public ArrayList<Image> getImages() {
            if (changeQuickRedirect != null) {
                Object[] objArr = new Object[0];
                if (PatchProxy.isSupport(objArr, this, changeQuickRedirect, false, 2432)) {
                    return (ArrayList) PatchProxy.accessDispatch(objArr, this, changeQuickRedirect, false, 2432);
                }
            }
            if (images == null) {
                images = new ArrayList<>(0);
            }
            return images;
        }
    }

    /**
     * Instances come only from Gson or from a parcel, since the sole constructor reads a Parcel.
     */
    public static class Image implements Parcelable {

        public static ChangeQuickRedirect changeQuickRedirect;

        @Expose
        @SerializedName("img_url")
        public String imgUrl;

        @Expose
        @SerializedName("is_video")
        public boolean isVideo;

        @Expose
        @SerializedName("duration")
        public int duration;

        protected Image(Parcel in) {
            imgUrl = in.readString();
            // The boolean is stored as one byte: any nonzero value reads as true, and
            // writeToParcel only ever writes 1 or 0.
            isVideo = in.readByte() != 0;
            duration = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            if (changeQuickRedirect != null) {
                Object[] objArr = {dest, new Integer(flags)};
                if (PatchProxy.isSupport(objArr, this, changeQuickRedirect, false, 2439)) {
                    PatchProxy.accessDispatchVoid(objArr, this, changeQuickRedirect, false, 2439);
                    return;
                }
            }
            dest.writeString(imgUrl);
            // Writes 1 for a video and 0 for an image, matching the nonzero test in the Parcel
            // constructor.
            dest.writeByte(isVideo ? (byte) 1 : (byte) 0);
            dest.writeInt(duration);
        }

        public static final Creator<Image> CREATOR = new Creator<Image>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public Image createFromParcel(Parcel in) {
                return parseParcel(in);
            }

            @Override
            public Image[] newArray(int size) {
                return newTypedArray(size);
            }

            public Image parseParcel(Parcel in) {
                if (changeQuickRedirect != null) {
                    Object[] objArr = new Object[]{in};
                    if (PatchProxy.isSupport(objArr, this, changeQuickRedirect, false, 2437)) {
                        return (Image) PatchProxy.accessDispatch(objArr, this, changeQuickRedirect, false, 2437);
                    }
                }
                return new Image(in);
            }

            // Gives an array of the requested length filled with nulls; a negative size throws
            // NegativeArraySizeException.
            public Image[] newTypedArray(int size) {
                if (changeQuickRedirect != null) {
                    Object[] objArr = new Object[]{Integer.valueOf(size)};
                    if (PatchProxy.isSupport(objArr, this, changeQuickRedirect, false, 2438)) {
                        return (Image[]) PatchProxy.accessDispatch(objArr, this, changeQuickRedirect, false, 2438);
                    }
                }
                return new Image[size];
            }
        };
    }
}
