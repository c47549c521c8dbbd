package com.valsaro.android.audio.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

import java.util.List;

/** A recommended group of albums under a topic, with the category its "more" opens. */
public class AlbumRec extends BaseModel {
    @SerializedName("title")
    public String title;
    @SerializedName("category_id")
    public int category_id;
    @SerializedName("type")
    public int type;
    @SerializedName("album_list")
    public List<Album> albumList;
}
