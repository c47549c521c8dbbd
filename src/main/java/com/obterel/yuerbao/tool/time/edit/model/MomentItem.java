/*
 * A moment with its photos that can be passed in a Parcel and converted to and from OrmMoment. The
 * two conversions use one fixed field pairing, so a round trip keeps each value. For example, id
 * is paired with the OrmMoment createTime and content with its location. The photos convert one by
 * one through ImageModel, so building an OrmMoment can query the media store for any image whose
 * createTime is 0.
 */
package com.obterel.yuerbao.tool.time.edit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obterel.yuerbao.tool.time.post.model.OrmMoment;
import com.obterel.yuerbao.tool.time.post.model.OrmPhoto;
import com.valsaro.android.utils.UrlHandler;

import java.util.ArrayList;
import java.util.List;

public class MomentItem implements Parcelable {

    public long id;

    public long createTime;

    public long babyId;

    public double longitude;

    public double latitude;

    public String content;

    public int status;

    public int type;

    public String location;

    public long updateTime;

    public String remark;

    public List<ImageModel> images;

    public MomentItem() {

    }

    /**
     * The field order must match writeToParcel exactly. A null images list is written as a null
     * typed list and comes back as null from createTypedArrayList.
     */
    protected MomentItem(Parcel in) {
        id = in.readLong();
        createTime = in.readLong();
        babyId = in.readLong();
        longitude = in.readDouble();
        latitude = in.readDouble();
        content = in.readString();
        status = in.readInt();
        type = in.readInt();
        location = in.readString();
        updateTime = in.readLong();
        remark = in.readString();
        images = in.createTypedArrayList(ImageModel.CREATOR);
    }


    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(createTime);
        dest.writeLong(babyId);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(content);
        dest.writeInt(status);
        dest.writeInt(type);
        dest.writeString(location);
        dest.writeLong(updateTime);
        dest.writeString(remark);
        dest.writeTypedList(images);
    }

    @Override public int describeContents() {
        return 0;
    }

    public static final Creator<MomentItem> CREATOR = new Creator<MomentItem>() {
        @Override public MomentItem createFromParcel(Parcel in) {
            return new MomentItem(in);
        }

        @Override public MomentItem[] newArray(int size) {
            return new MomentItem[size];
        }
    };

    public static MomentItem fromOrmMoment(OrmMoment ormMoment) {
        MomentItem item = new MomentItem();
        // The pairing is id with createTime, createTime with serverTime, babyId with updateTime,
        // content with location, status with visibility, location with title, updateTime with
        // syncTime and remark with tags. toOrmMoment must keep the same pairs.
        item.id = ormMoment.getCreateTime();
        item.createTime = ormMoment.getServerTime();
        item.babyId = ormMoment.getUpdateTime();
        item.latitude = ormMoment.getLatitude();
        item.longitude = ormMoment.getLongitude();
        item.content = ormMoment.getLocation();
        item.status = ormMoment.getVisibility();
        item.type = ormMoment.getType();
        item.location = ormMoment.getTitle();
        item.updateTime = ormMoment.getSyncTime();
        item.remark = ormMoment.getTags();

        List<OrmPhoto> photoList = ormMoment.getPhotos();
        // When UrlHandler.isEmpty reports the photo list as empty, images stays null and is not an
        // empty list.
        if (!UrlHandler.isEmpty(photoList)) {
            List<ImageModel> images = new ArrayList<>(photoList.size());
            for (OrmPhoto photo : photoList) {
                images.add(new ImageModel(photo));
            }
            item.images = images;
        }
        return item;
    }

    public static OrmMoment toOrmMoment(MomentItem item) {
        OrmMoment moment = new OrmMoment();
        moment.setCreateTime(item.id);
        moment.setUpdateTime(item.babyId);
        moment.setServerTime(item.createTime);
        moment.setLatitude(item.latitude);
        moment.setLongitude(item.longitude);
        moment.setLocation(item.content);
        moment.setVisibility(item.status);
        moment.setType(item.type);
        moment.setTitle(item.location);
        moment.setSyncTime(item.updateTime);
        moment.setTags(item.remark);
        // For example, an image copied from an OrmPhoto with createTime 0 keeps 0. Here toOrmPhoto
        // then reads its time and coordinates from the media store again.
        if (!UrlHandler.isEmpty(item.images)) {
            for (ImageModel m : item.images) {
                moment.addPhoto(m.toOrmPhoto());
            }
        }
        return moment;
    }
}
