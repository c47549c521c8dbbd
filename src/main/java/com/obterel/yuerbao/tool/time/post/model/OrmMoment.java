/*
 * Holds one moment record (timestamps, status, type, title, place and coordinates, visibility,
 * tags, category and its OrmPhoto list) and carries it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the fields in one fixed order, ending with a
 * photo count and then that many OrmPhoto parcelables. CREATOR rebuilds instances through that
 * constructor. The photo list may stay null until getPhotos or addPhoto creates it, and
 * getPhotoIds flattens it into a comma-separated id string.
 */
package com.obterel.yuerbao.tool.time.post.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsaro.android.utils.UrlHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 时记Model.
 */
public class OrmMoment implements Parcelable {

    /**
     * Defaults to 1 for a new moment; the Parcel constructor overwrites it with the parcelled
     * value.
     */
    private int status = 1;

    private int type = -1;

    private long createTime;

    private long updateTime;

    private long serverTime;

    private long syncTime;

    private String title;

    private String location;

    private double latitude;

    private double longitude;

    private int visibility;

    private String tags;

    private int category;

    private List<OrmPhoto> photos;

    /**
     * Public and not written by writeToParcel, so a copy rebuilt through CREATOR carries sortOrder
     * 0.
     */
    public int sortOrder;

    public OrmMoment() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
     * one side only shifts every later read.
     */
    protected OrmMoment(Parcel in) {
        this.createTime = in.readLong();
        this.updateTime = in.readLong();
        this.serverTime = in.readLong();
        this.syncTime = in.readLong();
        this.status = in.readInt();
        this.type = in.readInt();
        this.title = in.readString();
        this.location = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.visibility = in.readInt();
        this.tags = in.readString();
        this.category = in.readInt();

        // The photo count is the last value writeToParcel writes. With 0 the list is left null and
        // getPhotos later supplies an empty one; with 2, two OrmPhoto parcelables are read and
        // appended.
        int size = in.readInt();
        if (size > 0 && photos == null) {
            photos = new ArrayList<>(0);
        }
        for (int i = 0; i < size; ++i) {
            // Uses this class's loader to resolve the OrmPhoto class that writeParcelable
            // recorded.
            OrmPhoto photo = in.readParcelable(getClass().getClassLoader());
            photos.add(photo);
        }
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    /**
     * Creates an empty list on the first call when none exists and returns the stored list itself,
     * so changes made by callers land in this moment.
     */
    public List<OrmPhoto> getPhotos() {
        if (photos == null) {
            photos = new ArrayList<>();
        }
        return photos;
    }

    /**
     * 返回该Moment关联的所有图片id
     *
     * @return 以逗号分隔的图片id
     */
    public String getPhotoIds() {
        String ids = "";
        if (UrlHandler.isEmpty(photos)) {
            return ids;
        } else {
            StringBuilder idsBuilder = new StringBuilder();
            for (OrmPhoto photo: photos) {
                idsBuilder.append(photo.getId()).append(",");
            }
            // Drops the trailing comma: photos with ids 5 and 9 build "5,9," and end as "5,9".
            idsBuilder.deleteCharAt(idsBuilder.length() - 1);
            ids = idsBuilder.toString();
        }
        return ids;
    }

    /**
     * Keeps the caller's list reference as given; passing null puts the list back into its
     * uncreated state.
     */
    public void setPhotos(List<OrmPhoto> photos) {
        this.photos = photos;
    }

    /**
     * Null photos are ignored; the list is created on the first non-null one.
     */
    public void addPhoto(OrmPhoto photo) {
        if (photo != null) {
            if (photos == null) {
                photos = new ArrayList<>(0);
            }
            photos.add(photo);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.createTime);
        dest.writeLong(this.updateTime);
        dest.writeLong(this.serverTime);
        dest.writeLong(this.syncTime);
        dest.writeInt(this.status);
        dest.writeInt(this.type);
        dest.writeString(this.title);
        dest.writeString(this.location);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeInt(this.visibility);
        dest.writeString(this.tags);
        dest.writeInt(this.category);

        // Whenever UrlHandler.isEmpty reports the list empty, only a count of 0 is written, and
        // the reader then leaves photos null.
        if (UrlHandler.isEmpty(this.photos)) {
            dest.writeInt(0);
        } else {
            int size = this.photos.size();
            dest.writeInt(size);
            for (int i = 0; i < size; ++i) {
                dest.writeParcelable(this.photos.get(i), 0);
            }
        }
    }

    /**
     * Required by the Parcelable contract; createFromParcel routes into the Parcel constructor,
     * and newArray makes sized arrays of nulls.
     */
    public static final Parcelable.Creator<OrmMoment> CREATOR = new Parcelable.Creator<OrmMoment>() {
        @Override
        public OrmMoment createFromParcel(Parcel source) {
            return new OrmMoment(source);
        }

        @Override
        public OrmMoment[] newArray(int size) {
            return new OrmMoment[size];
        }
    };
}
