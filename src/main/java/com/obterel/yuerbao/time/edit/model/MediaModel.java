/*
 * Wraps either a Photo or a Video as one parcelable picker item. Constructors copy display data
 * from the wrapped object into local fields. getPath prefers the wrapped object's current path or
 * url and falls back to the local field only when no object is wrapped. For videos,
 * resolveVideoUrl picks the playable source: the local file first, otherwise a remote rate chosen
 * by whether the device is on Wi-Fi. Parcel writing and reading must keep the same field order.
 */
package com.obterel.yuerbao.time.edit.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obterel.yuerbao.time.home.model.Photo;
import com.obterel.yuerbao.time.home.model.Video;
import com.obterel.yuerbao.time.post.db.PostDbProvider;
import com.obterel.yuerbao.time.widget.PicSelectAdapter.PicItem;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.NetworkUtils;

public class MediaModel implements Parcelable, PicItem {

    private String path; // Wrapper for photo & video thumb: either path (local) or url (remote)
    public String videoPath; //Video url (可能为下载地址)
    public long createTime;
    public double lat;
    public double lon;
    public int size;
    public int mediaFlag;
    public String md5 = "";

    /**
     * Constructors set at most one of these; the no-argument and parcel constructors may leave
     * both null, and getPhoto or getVideo then create one lazily.
     */
    private Photo photo;
    private Video video;

    public MediaModel() {

    }

    public MediaModel(Photo photo) {
        this.photo = photo;
        // A local path wins over the remote url; for example, an empty path with a url set makes
        // path the url.
        path = TextUtils.isEmpty(photo.getPath()) ? photo.getUrl() : photo.getPath();
        this.lat = photo.getLat();
        this.lon = photo.getLon();
        this.createTime = photo.getCreateTime();
        this.md5 = photo.getMd5();
        this.size = photo.getSize();
    }

    /**
     * Only the video, its paths and createTime are copied; lat, lon, size and md5 keep their
     * defaults.
     */
    public MediaModel(Video video) {
        this.video = video;
        videoPath = TextUtils.isEmpty(video.getVideoPath()) ? resolveVideoUrl(video) : video.getVideoPath();
        path = TextUtils.isEmpty(video.getThumbPath()) ? video.getThumbUrl() : video.getThumbPath();
        createTime = video.getCreateTime();
    }

    /**
     * Returns the local video path if set. Otherwise it returns a remote url: medium rate on Wi-Fi
     * and low rate on other networks, falling back to the original rate when the chosen one is
     * empty. A null video gives null.
     */
    public String resolveVideoUrl(Video video) {
        if (video == null) {
            return null;
        }
        String uploadVideoPath = null;
        if (!TextUtils.isEmpty(video.getVideoPath())) {
            //未上传的视频
            uploadVideoPath = video.getVideoPath();
        } else {
            //上传过的视频
            if (NetworkUtils.isWifi(AndroidUtils.getAppContext())) {
                uploadVideoPath = video.getMediumRateUrl();
            } else {
                uploadVideoPath = video.getLowRateUrl();
            }
            if (TextUtils.isEmpty(uploadVideoPath)) {
                uploadVideoPath = video.getOriginRateUrl();
            }
        }
        return uploadVideoPath;
    }

    public Video getVideo() {
        // Creates an empty Video on first call; when no photo is wrapped, setPath and getPath then
        // go through it.
        if (this.video == null) {
            this.video = new Video();
        }
        return this.video;
    }

    public Photo getPhoto() {
        if (this.photo == null) {
            // The new Photo is built from this model and takes the next id from PostDbProvider, so
            // an id is drawn only on the first call.
            this.photo = new Photo(this);
            this.photo.setId(PostDbProvider.getInstance(AndroidUtils.getAppContext()).nextPhotoId());
        }
        return this.photo;
    }

    public void setPath(String path) {
        // Writes to each wrapped object present and to the local field, so getPath sees a
        // non-empty new value whichever branch it takes.
        if (this.photo != null) {
            photo.setPath(path);
        }
        if (this.video != null) {
            video.setThumbPath(path);
        }
        this.path = path;
    }

    @Override
    public String getPath() {
        // Photo takes priority over video; the local field is used only when neither is wrapped.
        if (photo != null) {
            return TextUtils.isEmpty(photo.getPath()) ? photo.getUrl() : photo.getPath();
        } else if (video != null) {
            return TextUtils.isEmpty(video.getThumbPath()) ? video.getThumbUrl() : video.getThumbPath();
        }
        return path;
    }

    @Override
    public String getSourcePath() {
        // Null when no video is wrapped, since resolveVideoUrl returns null for a null video.
        return resolveVideoUrl(video);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor exactly; photo and video may be null and are
        // then read back as null.
        dest.writeString(this.path);
        dest.writeString(this.videoPath);
        dest.writeLong(this.createTime);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lon);
        dest.writeInt(this.size);
        dest.writeInt(this.mediaFlag);
        dest.writeString(this.md5);
        dest.writeParcelable(photo, flags);
        dest.writeParcelable(video, flags);
    }

    protected MediaModel(Parcel in) {
        this.path = in.readString();
        this.videoPath = in.readString();
        this.createTime = in.readLong();
        this.lat = in.readDouble();
        this.lon = in.readDouble();
        this.size = in.readInt();
        this.mediaFlag = in.readInt();
        this.md5 = in.readString();
        photo = in.readParcelable(Photo.class.getClassLoader());
        video = in.readParcelable(Video.class.getClassLoader());
    }

    /**
     * Required by Parcelable; rebuilds instances through the Parcel constructor.
     */
    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel source) {
            return new MediaModel(source);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

}
