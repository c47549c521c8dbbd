/*
 * Album reference holding a target URL, an id and an image. Gson reads it from JSON, it can travel
 * through a Parcel or Java serialization, and AlbumDao stores it as a row.
 */
package com.obterel.yuerbao.time.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Album implements Parcelable, Serializable {

    /**
     * A fixed version id keeps stored serialized albums readable while the field layout matches.
     */
    private static final long serialVersionUID = 8625913762624634217L;

    @Expose
    @SerializedName("target_url")
    private String targetUrl;
    @Expose
    @SerializedName("aid")
    private String albumId;
    @Expose
    @SerializedName("img")
    private String albumImg;

    /**
     * Reads the three strings in the order writeToParcel writes them; changing one order without
     * the other swaps the fields.
     */
    protected Album(Parcel in) {
        targetUrl = in.readString();
        albumId = in.readString();
        albumImg = in.readString();
    }

    /**
     * AlbumDao.readEntity builds instances through this constructor in column order.
     */
    public Album(String targetUrl,String albumId,String albumImg){
        this.targetUrl = targetUrl;
        this.albumId = albumId;
        this.albumImg = albumImg;
    }

    /**
     * No-argument constructor for code that fills the fields through setters.
     */
    public Album(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(targetUrl);
        dest.writeString(albumId);
        dest.writeString(albumImg);
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumImg() {
        return albumImg;
    }

    public void setAlbumImg(String albumImg) {
        this.albumImg = albumImg;
    }
}
