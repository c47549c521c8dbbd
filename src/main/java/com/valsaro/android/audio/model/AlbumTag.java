package com.valsaro.android.audio.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

/** One tab of the audio home: an album category ("推荐" is the recommendation page). */
public class AlbumTag extends BaseModel {
    @SerializedName("id")
    public int mId;
    @SerializedName("name")
    public String mName;
}
