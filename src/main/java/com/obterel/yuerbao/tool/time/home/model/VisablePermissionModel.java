/*
 * Holds one visibility-permission choice: a permission code, a display name, an icon string read
 * from JSON and a local icon id. It can travel three ways: as JSON through Gson annotations, as an
 * Android Parcel, or through Java serialization. writeToParcel writes permission, icon, name and
 * iconSrcId in that order, and the Parcel constructor reads them back in the same order. The two
 * must change together or fields will land in the wrong place.
 */
package com.obterel.yuerbao.tool.time.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.Serializable;

public class VisablePermissionModel implements Parcelable, Serializable {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Android calls this CREATOR to rebuild instances from a Parcel. It has its own
     * changeQuickRedirect, separate from the outer class's, so each is patched independently.
     */
    public static final Parcelable.Creator<VisablePermissionModel> CREATOR = new Parcelable.Creator<VisablePermissionModel>() {
        public static ChangeQuickRedirect changeQuickRedirect;

        public VisablePermissionModel createFromParcel(Parcel parcel) {
            if ((changeQuickRedirect != null) && (PatchProxy.isSupport(new Object[]{parcel}, this, changeQuickRedirect, false, 3269))) {
                return (VisablePermissionModel) PatchProxy.accessDispatch(new Object[]{parcel}, this, changeQuickRedirect, false, 3269);
            }
            return new VisablePermissionModel(parcel);
        }

        public VisablePermissionModel[] newArray(int size) {
            if ((changeQuickRedirect != null) && (PatchProxy.isSupport(new Object[]{new Integer(size)}, this, changeQuickRedirect, false, 3270))) {
                return (VisablePermissionModel[]) PatchProxy.accessDispatch(new Object[]{new Integer(size)}, this, changeQuickRedirect, false, 3270);
            }
            // Returns an array of the given size whose slots are all null.
            return new VisablePermissionModel[size];
        }
    };
    /**
     * Filled from the JSON key "ico", not "icon".
     */
    @Expose
    @SerializedName("ico")
    private String icon;
    private int iconSrcId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("permission")
    private int permission;

    /**
     * Leaves icon null, so a model built here has only the local icon id until icon arrives by
     * JSON or Parcel.
     */
    public VisablePermissionModel(int permission, String name, int iconSrcId) {
        this.permission = permission;
        this.name = name;
        this.iconSrcId = iconSrcId;
    }

    /**
     * The read order must stay exactly permission, icon, name, iconSrcId to match writeToParcel.
     */
    public VisablePermissionModel(Parcel parcel) {
        this.permission = parcel.readInt();
        this.icon = parcel.readString();
        this.name = parcel.readString();
        this.iconSrcId = parcel.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public String getIcon() {
        return this.icon;
    }

    public int getIconSrcId() {
        return this.iconSrcId;
    }

    public String getName() {
        return this.name;
    }

    public int getPermission() {
        return this.permission;
    }

    public void setIconSrcId(int iconSrcId) {
        this.iconSrcId = iconSrcId;
    }

    /**
     * The only way to change icon after construction is to clear it, since no setter takes a
     * value.
     */
    public void setIconToNull() {
        this.icon = null;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    /**
     * The flags argument is never read, and all four fields are written every time, including a
     * null icon.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        if ((changeQuickRedirect != null) && (PatchProxy.isSupport(new Object[]{parcel, new Integer(flags)}, this, changeQuickRedirect, false, 3271))) {
            PatchProxy.accessDispatchVoid(new Object[]{parcel, new Integer(flags)}, this, changeQuickRedirect, false, 3271);
            return;
        }
        parcel.writeInt(this.permission);
        parcel.writeString(this.icon);
        parcel.writeString(this.name);
        parcel.writeInt(this.iconSrcId);
    }
}
