/*
 * Holds one photo of a moment. It is filled either from a picked MediaModel or from the full
 * constructor with every stored column, and it is passed between components through Parcel or Java
 * serialization. The Expose fields form its Gson output, and getUrlOrPath picks the remote address
 * once one is set. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order.
 */
package com.obterel.yuerbao.time.home.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obterel.yuerbao.time.edit.model.MediaModel;

import java.io.Serializable;

/**
 * 动态里的一张照片（PhotoDao，表 PHOTO）。本地照片有 path，上传后有 url；status 同上传状态：0 成功, 2 失败, 4/8 等待, 16 上传中。
 * 带 @Expose 的字段随发布请求的 imgs 发送。
 */
public class Photo implements Parcelable, Serializable {

    /**
     * A boxed Long, so id can be null. writeToParcel sends it with writeValue so that null
     * survives the round trip. id is not exposed, so Expose-only Gson output leaves it out.
     */
    private Long id;
    /**
     * Under a Gson built with excludeFieldsWithoutExposeAnnotation, only the marked fields are
     * written. The SerializedName value, not the Java name, is the JSON key, so renaming a field
     * does not change the request.
     */
    @Expose
    @SerializedName("img_id")
    private long imgId;
    private String path;
    @Expose
    @SerializedName("img_url")
    private String url;
    @Expose
    @SerializedName("gmt_create")
    private long createTime;
    @Expose
    @SerializedName("lat")
    private double lat;
    @Expose
    @SerializedName("lon")
    private double lon;
    @Expose
    @SerializedName("size")
    private int size;
    /**
     * status and momentId carry no Expose, so Expose-only Gson output never includes them.
     */
    private int status;
    private long momentId;
    @Expose
    @SerializedName("md5")
    private String md5;
    @Expose
    @SerializedName("use_sticker")
    public int useSticker;
    /**
     * faceInfos is stored and parcelled but not exposed.
     */
    public String faceInfos;

    /** 上传进度 0..1，只在内存里 */
    public transient float uploadProgress;

    public Photo() {
    }

    /**
     * Sets all stored columns; uploadProgress is left at 0.
     */
    public Photo(Long id,
            long imgId,
            String path,
            String url,
            long createTime,
            double lat,
            double lon,
            int size,
            int status,
            long momentId,
            String md5,
            int useSticker,
            String faceInfos) {
        this.id = id;
        this.imgId = imgId;
        this.path = path;
        this.url = url;
        this.createTime = createTime;
        this.lat = lat;
        this.lon = lon;
        this.size = size;
        this.status = status;
        this.momentId = momentId;
        this.md5 = md5;
        this.useSticker = useSticker;
        this.faceInfos = faceInfos;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getImgId() {
        return imgId;
    }

    public void setImgId(long imgId) {
        this.imgId = imgId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getMomentId() {
        return momentId;
    }

    public void setMomentId(long momentId) {
        this.momentId = momentId;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getUseSticker() {
        return useSticker;
    }

    public void setUseSticker(int useSticker) {
        this.useSticker = useSticker;
    }

    public String getFaceInfos() {
        return faceInfos;
    }

    public void setFaceInfos(String faceInfos) {
        this.faceInfos = faceInfos;
    }

    /** 从选择的图片建一张待上传的照片 */
    public Photo(MediaModel media) {
        // id, imgId, url and momentId keep their defaults (null or 0), so getUrlOrPath returns
        // path until a url is set.
        this.path = media.getPath();
        this.createTime = media.createTime;
        this.lat = media.lat;
        this.lon = media.lon;
        this.size = media.size;
        this.md5 = media.md5;
        this.status = 8;
    }

    /** 已上传的用 url，否则用本地路径 */
    public String getUrlOrPath() {
        // TextUtils.isEmpty treats null and "" alike. For example, url "" with path "/a.jpg" gives
        // "/a.jpg". If both are empty, path is returned as it is, possibly null.
        return TextUtils.isEmpty(url) ? path : url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly, or every later field is read
        // from the wrong slot.
        dest.writeValue(id);
        dest.writeLong(imgId);
        dest.writeString(path);
        dest.writeString(url);
        dest.writeLong(createTime);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeInt(size);
        dest.writeInt(status);
        dest.writeLong(momentId);
        dest.writeString(md5);
        dest.writeInt(useSticker);
        dest.writeString(faceInfos);
    }

    protected Photo(Parcel in) {
        // readValue returns the Long that was written, or null if id was null.
        id = (Long) in.readValue(Long.class.getClassLoader());
        imgId = in.readLong();
        path = in.readString();
        url = in.readString();
        createTime = in.readLong();
        lat = in.readDouble();
        lon = in.readDouble();
        size = in.readInt();
        status = in.readInt();
        momentId = in.readLong();
        md5 = in.readString();
        useSticker = in.readInt();
        faceInfos = in.readString();
    }

    /**
     * Android rebuilds instances through this CREATOR, which calls the protected Parcel
     * constructor.
     */
    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
