/*
 * Full description of one short video, including counts, flags, media URLs, size, author, share
 * data and activity data, parsed by Gson and passed between Android components as a Parcelable.
 * The Parcel constructor and writeToParcel must list the fields in the same order with the same
 * types, because a Parcel holds no field names. Through IdAnalyse it reports the video id as its
 * analysis id and adds itself to a map of lists under whatever key the caller has stored for it.
 */
package com.obterel.yuerbao.video.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obterel.yuerbao.video.home.model.VideoUserInfo;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.IdAnalyse;

import java.util.HashMap;
import java.util.Map;

public class ShortVideoDetail implements Parcelable, IdAnalyse {

    @SerializedName("video_id")
    public long videoId;

    @SerializedName("cover_img")
    public String coverImg;

    @SerializedName("describe")
    public String describe;

    @SerializedName("index_img")
    public String indexImg;

    /**
     * Counts arrive both as numbers and as text under separate keys, and nothing here keeps the
     * two forms in step.
     */
    @SerializedName("comment_count_int")
    public int commentCount;

    @SerializedName("comment_count_txt")
    public String commentCountText;

    @SerializedName("like_count_int")
    public int likeCount;

    @SerializedName("like_count_txt")
    public String likeCountText;

    @SerializedName("share_count_int")
    public int shareCount;

    @SerializedName("share_count_txt")
    public String shareCountText;

    @SerializedName("heat_value")
    public String heatValue;

    @SerializedName("is_liked")
    public boolean isLiked;

    @SerializedName("is_owner")
    public boolean isOwner;

    @SerializedName("is_top")
    public boolean isTop;

    @SerializedName("video_url_origin")
    public String videoUrlOrigin;

    @SerializedName("video_url_low")
    public String videoUrlLow;

    @SerializedName("width")
    public int width;

    @SerializedName("height")
    public int height;

    @SerializedName("user")
    public VideoUserInfo user;

    @SerializedName("share_info")
    public ShortVideoShareInfo shareInfo;

    @SerializedName("activity_info")
    public ActivityInfo activityInfo;

    /**
     * No-argument constructor for Gson and for direct creation; the Parcel constructor is
     * protected and is reached through CREATOR.
     */
    public ShortVideoDetail() {
    }

    protected ShortVideoDetail(Parcel in) {
        videoId = in.readLong();
        coverImg = in.readString();
        describe = in.readString();
        indexImg = in.readString();
        commentCount = in.readInt();
        commentCountText = in.readString();
        likeCount = in.readInt();
        likeCountText = in.readString();
        shareCount = in.readInt();
        shareCountText = in.readString();
        heatValue = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false, matching the writes in
        // writeToParcel.
        isLiked = in.readByte() != 0;
        isOwner = in.readByte() != 0;
        isTop = in.readByte() != 0;
        videoUrlOrigin = in.readString();
        videoUrlLow = in.readString();
        width = in.readInt();
        height = in.readInt();
        // Nested Parcelables are read with their own class loaders; any of them comes back null if
        // null was written.
        user = in.readParcelable(VideoUserInfo.class.getClassLoader());
        shareInfo = in.readParcelable(ShortVideoShareInfo.class.getClassLoader());
        activityInfo = in.readParcelable(ActivityInfo.class.getClassLoader());
    }

    public static final Creator<ShortVideoDetail> CREATOR = new Creator<ShortVideoDetail>() {
        @Override
        public ShortVideoDetail createFromParcel(Parcel in) {
            return new ShortVideoDetail(in);
        }

        @Override
        public ShortVideoDetail[] newArray(int size) {
            return new ShortVideoDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor, so a new field has
        // to go in at the same position in both.
        dest.writeLong(videoId);
        dest.writeString(coverImg);
        dest.writeString(describe);
        dest.writeString(indexImg);
        dest.writeInt(commentCount);
        dest.writeString(commentCountText);
        dest.writeInt(likeCount);
        dest.writeString(likeCountText);
        dest.writeInt(shareCount);
        dest.writeString(shareCountText);
        dest.writeString(heatValue);
        dest.writeByte((byte) (isLiked ? 1 : 0));
        dest.writeByte((byte) (isOwner ? 1 : 0));
        dest.writeByte((byte) (isTop ? 1 : 0));
        dest.writeString(videoUrlOrigin);
        dest.writeString(videoUrlLow);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(shareInfo, flags);
        dest.writeParcelable(activityInfo, flags);
    }

    @Override
    public String analyseId() {
        // The analysis id is the video id as decimal text, so 42 becomes "42".
        return String.valueOf(videoId);
    }

    @Override
    public String analyseIdName() {
        return null;
    }

    @Override
    public String analyseRecomId() {
        return null;
    }

    @Override
    public String analyseIdTrackData() {
        // Track data is the fixed string default, while the name, recommendation id and NeZha
        // object are all null.
        return "default";
    }

    @Override
    public JsonObject getNeZha() {
        return null;
    }

    @Override
    public void fillPagedMap(Map<Object, Object> map, HashMap<Object, PagedToStringList> hashMap) {
        // Looks up this video's group key in map; if there is no key, the video is added nowhere.
        Object key = map.get(this);
        if (key != null) {
            // Creates the list for a key on first use, so the first video with key k starts a new
            // PagedToStringList and later videos with k append to it.
            if (hashMap.get(key) == null) {
                hashMap.put(key, new PagedToStringList());
            }
            hashMap.get(key).add(this);
        }
    }
}
