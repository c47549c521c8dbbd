/*
 * Models an album entry: a target URI, an album ID and a cover image URL. Gson fills it from JSON
 * by the serialized names, and Android components pass it as a Parcelable or Serializable. Parcel
 * writing and reading must keep the same field order: target, ID, then image. The creator and
 * writeToParcel first check a Robust redirect and hand the call to it when PatchProxy supports it.
 */
package com.obterel.yuerbao.tool.time.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.Serializable;

public class Album implements Parcelable,Serializable {

    /**
     * Static and shared by every instance; while it is null, each guarded method runs its own
     * body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 目标Uri
     */
    @SerializedName("target_url")
    @Expose
    private String targetUrl;

    /**
     * 专辑ID
     */
    @SerializedName("aid")
    @Expose
    private String albumId;

    /**
     * 专辑封面Url
     */
    @SerializedName("img")
    @Expose
    private String albumImg;


    /**
     * Reads the three strings in the order writeToParcel writes them; reordering only one side
     * would swap field values.
     */
    protected Album(Parcel in) {
        targetUrl = in.readString();
        albumId = in.readString();
        albumImg = in.readString();
    }

    public Album(String targetUrl, String albumId, String albumImg) {
        this.targetUrl = targetUrl;
        this.albumId = albumId;
        this.albumImg = albumImg;
    }

    public Album(){

    }

    /**
     * Android looks up this field by name to rebuild albums from parcels.
     */
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public Album createFromParcel(Parcel in) {
            // When a redirect is set and supports this call, its result replaces the normal
            // construction.
            if (changeQuickRedirect != null
                    && PatchProxy.isSupport(new Object[]{in}, this, changeQuickRedirect, false, 3183)) {
                return (Album) PatchProxy.accessDispatch(new Object[]{in}, this, changeQuickRedirect, false, 3183);
            }
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            if (changeQuickRedirect != null
                    && PatchProxy.isSupport(new Object[]{size}, this, changeQuickRedirect, false, 3184)) {
                return (Album[]) PatchProxy.accessDispatch(new Object[]{size}, this, changeQuickRedirect, false, 3184);
            }
            // Elements start as null; the framework fills them afterwards.
            return new Album[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // When patched, this body writes nothing and the redirect does the writing.
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{parcel, new Integer(i)}, this, changeQuickRedirect, false, 3185)) {
            PatchProxy.accessDispatchVoid(new Object[]{parcel, new Integer(i)}, this, changeQuickRedirect, false, 3185);
        } else {
            parcel.writeString(targetUrl);
            parcel.writeString(albumId);
            parcel.writeString(albumImg);
        }
    }

    /**
     * 目标Uri
     */
    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /**
     * 专辑ID
     */
    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    /**
     * 专辑封面Url
     */
    public String getAlbumImg() {
        return albumImg;
    }

    public void setAlbumImg(String albumImg) {
        this.albumImg = albumImg;
    }

    /**
     * Fixed so that serialized albums stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 8625913762624634217L;
}
