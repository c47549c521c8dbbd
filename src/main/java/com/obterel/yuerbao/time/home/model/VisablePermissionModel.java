/*
 * Describes one visibility-permission option: a permission code, a name and an icon URL read from
 * JSON, plus a local icon resource id. It can pass between Android components as a Parcelable or
 * be Java-serialized. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.obterel.yuerbao.time.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 权限可见范围model
 */
public class VisablePermissionModel implements Parcelable, Serializable {

    @Expose
    @SerializedName("permission")
    private int permission;
    @Expose
    @SerializedName("ico")
    private String icon;
    @Expose
    @SerializedName("name")
    private String name;

    /**
     * 本地图标资源id
     */
    private int iconSrcId;

    /**
     * Builds an option locally. icon stays null, so only the resource id identifies the image.
     */
    public VisablePermissionModel(int permission, String name, int srcIcon) {
        super();
        this.permission = permission;
        this.name = name;
        iconSrcId = srcIcon;
    }

    /**
     * Reads int, string, string, int in the exact order writeToParcel writes them; reordering
     * either side shifts every later field.
     */
    public VisablePermissionModel(Parcel in) {
        permission = in.readInt();
        icon = in.readString();
        name = in.readString();
        iconSrcId = in.readInt();
    }

    public int getPermission() {
        return permission;
    }

    public String getIcon() {
        return icon;

    }

    public String getName() {

        return name;
    }

    public void setPermission(int permission) {

        this.permission = permission;
    }

    public void setName(String name) {

        this.name = name;
    }

    public int getIconSrcId() {
        return iconSrcId;
    }

    public void setIconSrcId(int iconSrcId) {
        this.iconSrcId = iconSrcId;
    }

    /**
     * Clears only the remote icon URL and keeps iconSrcId.
     */
    public void setIconToNull() {
        icon = null;

    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(permission);

        dest.writeString(icon);

        dest.writeString(name);

        dest.writeInt(iconSrcId);

    }

    /**
     * Android rebuilds instances through this creator, which delegates to the Parcel constructor;
     * newArray gives an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<VisablePermissionModel> CREATOR = new Creator<VisablePermissionModel>() {

        @Override
        public VisablePermissionModel createFromParcel(Parcel source) {

            return new VisablePermissionModel(source);

        }

        @Override
        public VisablePermissionModel[] newArray(int size) {
            return new VisablePermissionModel[size];
        }

    };

}
