/*
 * Gson fills the album and one page of its programs from the response's album and list keys, and
 * getList exposes that page.
 */
package com.valsaro.android.audio.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

/** An album with a page of its programs. */
public class Playlist extends PageModel<MediaItem> {
    @SerializedName("album")
    public Album album;
    @SerializedName("list")
    public List<MediaItem> mediaItems;

    /**
     * Returns null when the response had no list key.
     */
    @Override
    public List<MediaItem> getList() {
        return mediaItems;
    }
}
