/*
 * A photo's path, creation time and coordinates that can be passed in a Parcel and converted to
 * and from OrmPhoto. toOrmPhoto copies the stored values unless createTime is 0. In that case it
 * queries the external-image MediaStore row whose DATA equals path and takes the time and
 * coordinates from there.
 */
package com.obterel.yuerbao.tool.time.edit.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.obterel.yuerbao.tool.time.post.model.OrmPhoto;
import com.valsaro.android.utils.DensityUtils;

public class ImageModel implements Parcelable {

    public String path;

    public long createTime;

    public double latitude;

    public double longitude;

    public ImageModel() {

    }

    public ImageModel(OrmPhoto photo) {
        path = photo.getPath();
        latitude = photo.getLat();
        longitude = photo.getLon();
        createTime = photo.getCreateTime();
    }

    /**
     * Reads in the same order writeToParcel writes: path, createTime, latitude, longitude.
     * Changing one side without the other misreads every later field.
     */
    protected ImageModel(Parcel in) {
        path = in.readString();
        createTime = in.readLong();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(createTime);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override public int describeContents() {
        return 0;
    }

    public static final Creator<ImageModel> CREATOR = new Creator<ImageModel>() {
        @Override public ImageModel createFromParcel(Parcel in) {
            return new ImageModel(in);
        }

        @Override public ImageModel[] newArray(int size) {
            return new ImageModel[size];
        }
    };

    public OrmPhoto toOrmPhoto() {
        OrmPhoto photo = new OrmPhoto();
        photo.setPath(path);
        // A zero createTime triggers the lookup even when latitude and longitude are set, and
        // those stored coordinates are then ignored. For example, createTime 0 with latitude 31.2
        // yields whatever latitude the media store holds.
        if (createTime == 0) {
            // no stored metadata: read it from the media store
            Cursor cursor = DensityUtils.getContext().getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.ImageColumns.LATITUDE,
                                    MediaStore.Images.ImageColumns.LONGITUDE },
                            MediaStore.MediaColumns.DATA + "=?", new String[] { path }, null);
            // With a null cursor or no matching row, the photo keeps only its path. When several
            // rows match, only the first is used.
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    // All three columns are in the projection, so getColumnIndex finds each of
                    // them. The query runs on the calling thread.
                    photo.setLat(cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE)));
                    photo.setLon(cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE)));
                    photo.setCreateTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)));
                }
                cursor.close();
            }
        } else {
            photo.setLat(latitude);
            photo.setLon(longitude);
            photo.setCreateTime(createTime);
        }
        return photo;
    }
}
