/*
 * Wraps either a Photo or a Video as one parcelable media item carrying a display path, an
 * optional play address, time, location, size and flag. The constructors copy values out of the
 * wrapped object, and getPath and setPath keep going back to that wrapped object rather than to
 * the copied path field. getPhoto builds a Photo from this model when none was wrapped. The parcel
 * constructor and writeToParcel must keep the same field order.
 */
package com.obterel.yuerbao.tool.time.edit.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obterel.yuerbao.tool.time.home.model.Photo;
import com.obterel.yuerbao.tool.time.home.model.Video;
import com.obterel.yuerbao.tool.time.post.db.LocalIdGenerator;
import com.valsaro.android.utils.NetworkUtils;
import com.valsaro.android.utils.UiUtils;

public class MediaModel implements Parcelable {
    public String playUrl;
    public long createTime;
    public double lat;
    public double lon;
    public int size;
    public int flag;

    private Photo photo;
    private Video video;
    private String path;

    public MediaModel() {
    }

    public MediaModel(Photo photo) {
        this.photo = photo;
        // A non-empty local path wins over the remote url, so an item already on the device shows
        // from disk.
        this.path = TextUtils.isEmpty(photo.getPath()) ? photo.getUrl() : photo.getPath();
        this.lat = photo.getLat();
        this.lon = photo.getLon();
        this.createTime = photo.getCreateTime();
        this.size = photo.getSize();
    }

    public MediaModel(Video video) {
        this.video = video;
        // A local video file is played directly, and only otherwise is a network address chosen by
        // resolvePlayUrl. For a video, path holds the thumbnail rather than the video.
        this.playUrl = TextUtils.isEmpty(video.getVideoPath()) ? resolvePlayUrl(video) : video.getVideoPath();
        this.path = TextUtils.isEmpty(video.getThumbPath()) ? video.getThumbUrl() : video.getThumbPath();
        this.createTime = video.getCreateTime();
    }

    /**
     * Picks the address in this order: local video path, then medium rate on Wi-Fi or low rate
     * otherwise, then origin rate if the chosen one is empty. For example, off Wi-Fi with no
     * low-rate url, the origin-rate url is returned, and the result can be null if that is missing
     * too.
     */
    public String resolvePlayUrl(Video video) {
        if (!TextUtils.isEmpty(video.getVideoPath())) {
            return video.getVideoPath();
        }
        // 根据当前网络情况选择是播放中等质量视频还是最差质量视频
        String playUrl = null;
        if (NetworkUtils.isWifi(UiUtils.getContext())) {
            playUrl = video.getMediumRateUrl();
        } else {
            playUrl = video.getLowRateUrl();
        }
        if (TextUtils.isEmpty(playUrl)) {
            playUrl = video.getOriginRateUrl();
        }
        return playUrl;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: path, playUrl, createTime, lat,
     * lon, size, flag, photo, video. Reordering either side corrupts every field after the change.
     */
    protected MediaModel(Parcel in) {
        this.path = in.readString();
        this.playUrl = in.readString();
        this.createTime = in.readLong();
        this.lat = in.readDouble();
        this.lon = in.readDouble();
        this.size = in.readInt();
        this.flag = in.readInt();
        this.photo = in.readParcelable(Photo.class.getClassLoader());
        this.video = in.readParcelable(Photo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(playUrl);
        dest.writeLong(this.createTime);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lon);
        dest.writeInt(this.size);
        dest.writeInt(this.flag);
        dest.writeParcelable(this.photo, flags);
        dest.writeParcelable(this.video, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MediaModel> CREATOR = new Parcelable.Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel source) {
            return new MediaModel(source);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    /**
     * Lazily creates and caches a Photo from this model's own fields on the first call when none
     * was wrapped. Later calls return the same instance, so the generated id stays stable.
     */
    public Photo getPhoto() {
        if (photo == null) {
            // a photo built from this model gets a new local id
            photo = new Photo(this);
            photo.setId(LocalIdGenerator.getInstance(UiUtils.getContext()).generateId());
        }
        return photo;
    }

    /**
     * Pushes the new path into whichever wrapped object exists, because getPath reads from that
     * object before it reads this field.
     */
    public void setPath(String path) {
        if (photo != null) {
            photo.setPath(path);
        }
        if (video != null) {
            video.setThumbPath(path);
        }
        this.path = path;
    }

    /**
     * A wrapped photo wins over a wrapped video, and the local field is used only when neither
     * exists. Each branch again prefers the local path over the remote url.
     */
    public String getPath() {
        if (photo != null) {
            return TextUtils.isEmpty(photo.getPath()) ? photo.getUrl() : photo.getPath();
        }
        if (video != null) {
            return TextUtils.isEmpty(video.getThumbPath()) ? video.getThumbUrl() : video.getThumbPath();
        }
        return this.path;
    }
}
