/*
 * Carries one image through the filter screen: the current file path, the path it started from,
 * the chosen filter index and the stickers placed on it. It moves between components as a
 * Parcelable and, in ImageProcessService, as JSON. FilterImageUtils.renderToFile and the service
 * read its fields.
 */
package com.valsaro.android.image.filtershow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsaro.android.image.sticker.model.Sticker;
import com.valsaro.android.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterShowObject implements Parcelable {
    public String path;
    public int filterType;
    public List<Sticker> stickers;
    /**
     * Equal to path at creation; when path later differs, ImageProcessService deletes the file at
     * path after a successful render to a new file.
     */
    public String originalPath;

    public FilterShowObject(String path) {
        this.path = path;
        this.originalPath = path;
        this.filterType = 0;
        this.stickers = new ArrayList<>();
    }

    /**
     * Reads in the same order writeToParcel writes: path, originalPath, filterType, stickers; the
     * two must change together.
     */
    protected FilterShowObject(Parcel in) {
        path = in.readString();
        originalPath = in.readString();
        filterType = in.readInt();
        stickers = in.createTypedArrayList(Sticker.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(originalPath);
        dest.writeInt(filterType);
        dest.writeTypedList(stickers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FilterShowObject> CREATOR = new Creator<FilterShowObject>() {
        @Override
        public FilterShowObject createFromParcel(Parcel in) {
            return new FilterShowObject(in);
        }

        @Override
        public FilterShowObject[] newArray(int size) {
            return new FilterShowObject[size];
        }
    };

    /**
     * Returns null, not an empty list, when CollectionUtils.isEmpty reports no paths; each object
     * starts with filter 0 and no stickers, which renderToFile returns unchanged.
     */
    public static List<FilterShowObject> fromPaths(List<String> filePaths) {
        List<FilterShowObject> filterShowObjectList = null;
        if(CollectionUtils.isEmpty(filePaths))
            filterShowObjectList = null;
        else {
            filterShowObjectList = new ArrayList<>(filePaths.size());
            for(String path : filePaths) {
                filterShowObjectList.add(new FilterShowObject(path));
            }
        }
        return filterShowObjectList;
    }
}
