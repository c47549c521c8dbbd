/*
 * Holds one video of a moment, with local file paths alongside the rate-specific addresses and
 * thumbnail URL set after upload. getThumbUrlOrPath picks whichever thumbnail exists, and
 * toJsonVideo builds the video_info map for a new moment from the uploaded fields plus size,
 * duration, place and dimensions. The object moves between components through Parcel or Java
 * serialization. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.obterel.yuerbao.time.home.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 动态里的视频（VideoDao，表 VIDEO）。本地视频有 videoPath/thumbPath，上传后有各码率地址和 thumbUrl；status 同上传状态。
 */
public class Video implements Parcelable, Serializable {

    /**
     * A boxed Long so it can be null. It is written with writeValue in the Parcel and is not
     * exposed to Gson.
     */
    private Long id;
    /**
     * vid is public and exposed, and toJsonVideo also sends it under the same key.
     */
    @Expose
    @SerializedName("vid")
    public int vid;
    /**
     * videoPath and thumbPath are not exposed, so Expose-only Gson output and toJsonVideo never
     * include them.
     */
    private String videoPath;
    /**
     * All four rate URLs are exposed for Gson, but toJsonVideo sends only originRateUrl.
     */
    @Expose
    @SerializedName("high_rate_url")
    private String highRateUrl;
    @Expose
    @SerializedName("medium_rate_url")
    private String mediumRateUrl;
    @Expose
    @SerializedName("low_rate_url")
    private String lowRateUrl;
    @Expose
    @SerializedName("origin_rate_url")
    private String originRateUrl;
    private String thumbPath;
    @Expose
    @SerializedName("thumb_url")
    private String thumbUrl;
    @Expose
    @SerializedName("gmt_create")
    private long createTime;
    @Expose
    @SerializedName("lat")
    private double lat;
    @Expose
    @SerializedName("lon")
    private double lon;
    /**
     * size is a long here, unlike Photo's int, so the Parcel code uses writeLong and readLong for
     * it.
     */
    @Expose
    @SerializedName("size")
    private long size;
    @Expose
    @SerializedName("duration")
    private long duration;
    /**
     * status is not exposed and is not put in toJsonVideo.
     */
    private int status;
    @Expose
    @SerializedName("image_url")
    public String imageUrl;

    /**
     * videoWidth and videoHeight are not set by the full constructor, so a Video built that way
     * holds 0 for both until they are assigned. They are still parcelled and sent by toJsonVideo.
     */
    @Expose
    @SerializedName("width")
    public int videoWidth;
    @Expose
    @SerializedName("height")
    public int videoHeight;
    /** 上传进度 0..1，只在内存里 */
    public transient float uploadProgress;

    public Video() {
    }

    /**
     * Sets every stored column except videoWidth, videoHeight and uploadProgress.
     */
    public Video(Long id,
            int vid,
            String videoPath,
            String highRateUrl,
            String mediumRateUrl,
            String lowRateUrl,
            String originRateUrl,
            String thumbPath,
            String thumbUrl,
            long createTime,
            double lat,
            double lon,
            long size,
            long duration,
            int status,
            String imageUrl) {
        this.id = id;
        this.vid = vid;
        this.videoPath = videoPath;
        this.highRateUrl = highRateUrl;
        this.mediumRateUrl = mediumRateUrl;
        this.lowRateUrl = lowRateUrl;
        this.originRateUrl = originRateUrl;
        this.thumbPath = thumbPath;
        this.thumbUrl = thumbUrl;
        this.createTime = createTime;
        this.lat = lat;
        this.lon = lon;
        this.size = size;
        this.duration = duration;
        this.status = status;
        this.imageUrl = imageUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getHighRateUrl() {
        return highRateUrl;
    }

    public void setHighRateUrl(String highRateUrl) {
        this.highRateUrl = highRateUrl;
    }

    public String getMediumRateUrl() {
        return mediumRateUrl;
    }

    public void setMediumRateUrl(String mediumRateUrl) {
        this.mediumRateUrl = mediumRateUrl;
    }

    public String getLowRateUrl() {
        return lowRateUrl;
    }

    public void setLowRateUrl(String lowRateUrl) {
        this.lowRateUrl = lowRateUrl;
    }

    public String getOriginRateUrl() {
        return originRateUrl;
    }

    public void setOriginRateUrl(String originRateUrl) {
        this.originRateUrl = originRateUrl;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** 已上传的封面用 url，否则用本地封面 */
    public String getThumbUrlOrPath() {
        // null and "" count as empty. For example, thumbUrl "" with thumbPath "/t.jpg" gives
        // "/t.jpg". If both are empty, thumbPath is returned as it is.
        return TextUtils.isEmpty(thumbUrl) ? thumbPath : thumbUrl;
    }

    /** 新增动态时 video_info 的内容：上传后的视频 id、地址和封面，以及视频本身的参数 */
    public Map<String, Object> toJsonVideo() {
        // LinkedHashMap keeps insertion order, so the serialized keys follow the order of the puts
        // below. The key strings repeat the SerializedName values used on the fields.
        Map<String, Object> json = new LinkedHashMap<>();
        // Primitive values are boxed on put (int, long and double). The String fields go in as
        // they are, null included.
        json.put("vid", vid);
        json.put("origin_rate_url", originRateUrl);
        json.put("thumb_url", thumbUrl);
        json.put("image_url", imageUrl);
        json.put("duration", duration);
        json.put("size", size);
        json.put("gmt_create", createTime);
        json.put("lat", lat);
        json.put("lon", lon);
        json.put("width", videoWidth);
        json.put("height", videoHeight);
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must stay identical to the Parcel constructor. Adding a field means adding it
        // at the same position in both places.
        dest.writeValue(id);
        dest.writeInt(vid);
        dest.writeString(videoPath);
        dest.writeString(highRateUrl);
        dest.writeString(mediumRateUrl);
        dest.writeString(lowRateUrl);
        dest.writeString(originRateUrl);
        dest.writeString(thumbPath);
        dest.writeString(thumbUrl);
        dest.writeLong(createTime);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeInt(status);
        dest.writeString(imageUrl);
        // Width and height are written last and are read last in the Parcel constructor.
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
    }

    protected Video(Parcel in) {
        // readValue gives back the Long that was written, or null.
        id = (Long) in.readValue(Long.class.getClassLoader());
        vid = in.readInt();
        videoPath = in.readString();
        highRateUrl = in.readString();
        mediumRateUrl = in.readString();
        lowRateUrl = in.readString();
        originRateUrl = in.readString();
        thumbPath = in.readString();
        thumbUrl = in.readString();
        createTime = in.readLong();
        lat = in.readDouble();
        lon = in.readDouble();
        size = in.readLong();
        duration = in.readLong();
        status = in.readInt();
        imageUrl = in.readString();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
    }

    /**
     * Android uses this CREATOR to rebuild a Video through the protected Parcel constructor, and
     * to allocate arrays for typed Parcel lists.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
