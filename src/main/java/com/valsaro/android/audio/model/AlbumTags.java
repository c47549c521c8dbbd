/*
 * Gson model of the tags array from the audio home's tab answer.
 */
package com.valsaro.android.audio.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

import java.util.List;

public class AlbumTags extends BaseModel {
    @SerializedName("tags")
    public List<AlbumTag> tags;
}
