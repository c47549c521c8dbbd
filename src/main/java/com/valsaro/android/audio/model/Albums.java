/*
 * Albums are read from the list key and returned by getList for PageModel callers.
 */
package com.valsaro.android.audio.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

/** A page of albums. */
public class Albums extends PageModel<Album> {
    @SerializedName("list")
    public List<Album> albums;

    @Override
    public List<Album> getList() {
        // Null when the answer carries no list key.
        return albums;
    }
}
