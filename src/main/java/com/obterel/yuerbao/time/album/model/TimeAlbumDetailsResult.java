/*
 * Models one page of the album detail list, parsed from JSON through Gson and handed to the paged
 * loader through getList. Each FeedItem is a row, and its render type decides which of its date,
 * photo or video counts for equality. getList and the getters return empty objects instead of
 * null, so callers need no null checks. All the row types are Parcelable. Their equals and
 * hashCode rules decide when two rows count as the same: photos are keyed on the image URL and
 * videos on the original thumbnail.
 */
package com.obterel.yuerbao.time.album.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 相册二级页列表
 */
public class TimeAlbumDetailsResult extends PageModel<TimeAlbumDetailsResult.FeedItem> {

    @Expose
    @SerializedName("feed_items")
    private List<FeedItem> mItems;

    @SerializedName("title")
    public String title;

    @Override
    public List<FeedItem> getList() {
        // A missing feed_items leaves the field null. It is replaced once by an empty list, so
        // callers always get a list and later calls return that same instance.
        if (mItems == null) {
            mItems = new ArrayList<>(0);
        }
        return mItems;
    }

    public static class FeedItem implements Parcelable {
        @Expose
        @SerializedName("render_type")
        public int renderType;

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
         * allSelected and isAddItem are not written to the Parcel, so they reset to false after a
         * round trip.
         */
        public boolean allSelected;
        public boolean isAddItem;

        public FeedItem() {
        }

        public TimeAlbumHomeResult.FmtDate getFmtDate() {
            // A missing date, photo or video yields a fresh empty object on each call, and that
            // object is not stored in the item. Changes made to it are therefore lost, and a
            // second call returns a different instance.
            return fmtDate == null ? new TimeAlbumHomeResult.FmtDate() : fmtDate;
        }

        public AlbumPhoto getPhoto() {
            return photo == null ? new AlbumPhoto() : photo;
        }

        public AlbumVideo getVideo() {
            return video == null ? new AlbumVideo() : video;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order must match the Parcel constructor below, which reads the same four values
            // in turn.
            dest.writeInt(this.renderType);
            dest.writeParcelable(this.fmtDate, flags);
            dest.writeParcelable(this.photo, flags);
            dest.writeParcelable(this.video, flags);
        }

        public FeedItem(Parcel in) {
            this.renderType = in.readInt();
            this.fmtDate = in.readParcelable(TimeAlbumHomeResult.FmtDate.class.getClassLoader());
            this.photo = in.readParcelable(AlbumPhoto.class.getClassLoader());
            this.video = in.readParcelable(AlbumVideo.class.getClassLoader());
        }

        public static final Creator<FeedItem> CREATOR = new Creator<FeedItem>() {
            @Override
            public FeedItem createFromParcel(Parcel source) {
                return new FeedItem(source);
            }

            @Override
            public FeedItem[] newArray(int size) {
                return new FeedItem[size];
            }
        };

        /**
         * Two rows are equal only if they share a render type. Distinct type-1 rows are never
         * equal; such a row equals only itself. Type 3 compares videos and every other type
         * compares photos, so two type-2 rows with the same image URL are equal even if their
         * dates differ. A row whose video or photo is null is never equal to another row.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FeedItem feedItem = (FeedItem) o;

            if (renderType != feedItem.renderType) return false;
            if (renderType == 1) {
                return false;
            } else if (renderType == 3) {
                return video != null && video.equals(feedItem.video);
            } else {
                // every other render type is compared by its photo
                return photo != null && photo.equals(feedItem.photo);
            }
        }

        @Override
        public int hashCode() {
            // Only the part that equals uses is mixed in: type 2 adds the photo hash, type 3 the
            // video hash and type 1 the date hash. Other types hash by render type alone, which
            // still gives equal rows equal hashes. For example, a type-2 row with a null photo
            // hashes to 31 * 2 + 0 = 62.
            int result = renderType;
            if (renderType == 1) {
                result = 31 * result + (fmtDate != null ? fmtDate.hashCode() : 0);
            } else if (renderType == 2) {
                result = 31 * result + (photo != null ? photo.hashCode() : 0);
            } else if (renderType == 3) {
                result = 31 * result + (video != null ? video.hashCode() : 0);
            }
            return result;
        }
    }

    public static class AlbumPhoto implements Parcelable {

        /**
         * Stays 1 when the JSON omits num, because Gson keeps field initialisers when the class
         * has a no-argument constructor.
         */
        @Expose
        @SerializedName("num")
        public int num = 1;

        @Expose
        @SerializedName("img_id")
        public long imgId;

        @Expose
        @SerializedName("img_url")
        public String imgUrl;

        @SerializedName("moment_id")
        public long momentId;

        @SerializedName("like_count")
        public int likeCount;

        @SerializedName("comment_count")
        public int commentCount;

        @SerializedName("width")
        public int width;

        @SerializedName("height")
        public int height;

        public String extraInfo;

        public AlbumPhoto() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written in the order the Parcel constructor reads, with num and extraInfo last;
            // moving any write breaks every read after it.
            dest.writeLong(this.imgId);
            dest.writeString(this.imgUrl);
            dest.writeLong(this.momentId);
            dest.writeInt(this.likeCount);
            dest.writeInt(this.commentCount);
            dest.writeInt(this.width);
            dest.writeInt(this.height);
            dest.writeInt(this.num);
            dest.writeString(this.extraInfo);
        }

        protected AlbumPhoto(Parcel in) {
            this.imgId = in.readLong();
            this.imgUrl = in.readString();
            this.momentId = in.readLong();
            this.likeCount = in.readInt();
            this.commentCount = in.readInt();
            this.width = in.readInt();
            this.height = in.readInt();
            this.num = in.readInt();
            this.extraInfo = in.readString();
        }

        public static final Creator<AlbumPhoto> CREATOR = new Creator<AlbumPhoto>() {
            @Override
            public AlbumPhoto createFromParcel(Parcel source) {
                return new AlbumPhoto(source);
            }

            @Override
            public AlbumPhoto[] newArray(int size) {
                return new AlbumPhoto[size];
            }
        };

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AlbumPhoto that = (AlbumPhoto) o;

            // Photos are equal by image URL alone, and two null URLs also match, so ids, counts
            // and sizes are ignored. hashCode uses the same URL, or 0 when it is null.
            return imgUrl != null ? imgUrl.equals(that.imgUrl) : that.imgUrl == null;
        }

        @Override
        public int hashCode() {
            return imgUrl != null ? imgUrl.hashCode() : 0;
        }
    }

    public static class AlbumVideo implements Parcelable {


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
        @SerializedName("high_thumb")
        public String highThumb;

        @Expose
        @SerializedName("medium_thumb")
        public String mediumThumb;

        @Expose
        @SerializedName("low_thumb")
        public String lowThumb;

        @Expose
        @SerializedName("origin_thumb")
        public String originThumb;

        @Expose
        @SerializedName("has_sync")
        public boolean hasSync;

        public AlbumVideo() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.imgUrl);
            dest.writeLong(this.momentId);
            dest.writeInt(this.duration);
            dest.writeString(this.highThumb);
            dest.writeString(this.mediumThumb);
            dest.writeString(this.lowThumb);
            dest.writeString(this.originThumb);
        }

        protected AlbumVideo(Parcel in) {
            this.imgUrl = in.readString();
            this.momentId = in.readLong();
            this.duration = in.readInt();
            this.highThumb = in.readString();
            this.mediumThumb = in.readString();
            this.lowThumb = in.readString();
            this.originThumb = in.readString();
        }

        public static final Creator<AlbumVideo> CREATOR = new Creator<AlbumVideo>() {
            @Override
            public AlbumVideo createFromParcel(Parcel source) {
                return new AlbumVideo(source);
            }

            @Override
            public AlbumVideo[] newArray(int size) {
                return new AlbumVideo[size];
            }
        };

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AlbumVideo that = (AlbumVideo) o;
            // Videos are equal by original thumbnail alone, with two nulls matching, and hashCode
            // uses the same field.
            return originThumb != null ? originThumb.equals(that.originThumb) : that.originThumb == null;

        }

        @Override
        public int hashCode() {
            return originThumb != null ? originThumb.hashCode() : 0;
        }

    }
}
