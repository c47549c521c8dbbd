/*
 * Holds three album-cover thumbnail strings, one per size, that Gson fills from the matching JSON
 * keys.
 */
package com.valsaro.android.audio.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

/**
 * 专辑封面
 */
public class AlbumImg extends BaseModel {

    @SerializedName("200_thumb")
    @Expose
    public String thumb_200;

    @SerializedName("400_thumb")
    @Expose
    public String thumb_400;

    @SerializedName("800_thumb")
    @Expose
    public String thumb_800;
}
