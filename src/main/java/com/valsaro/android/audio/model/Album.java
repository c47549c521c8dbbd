/*
 * Gson maps one album of a gateway answer onto these public fields by their JSON keys, next to the
 * envelope fields inherited through BaseModel from ApiError. A key missing from the answer leaves
 * its field null, or zero for an int.
 */
package com.valsaro.android.audio.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

import java.util.List;

/**
 * An audio album (a QingTing channel or a scene). Counts shown as text come as text.
 */
public class Album extends BaseModel {
    @SerializedName("id")
    public int id;
    /**
     * Title and name are separate keys, so either one may be null while the other is set.
     */
    @SerializedName("title")
    public String title;
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String description;
    /**
     * The album_img and cover_img keys are read on their own, and neither falls back to the other.
     */
    @SerializedName("album_img")
    public String albumImg;
    @SerializedName("cover_img")
    public String cover_img;
    @SerializedName("play_count")
    public String play_count;
    @SerializedName("listen_cnt_desc")
    public String listen_cnt_desc;
    @SerializedName("recom_cnt_desc")
    public String recom_cnt_desc;
    @SerializedName("listening_count")
    public String listening_count;
    @SerializedName("listening_avatars")
    public List<String> listening_avatars;
    @SerializedName("avatar_urls")
    public List<String> avatarUrls;
    @SerializedName("program_count")
    public int program_count;
    @SerializedName("update_count")
    public int update_count;
    @SerializedName("is_favorite")
    public int is_favorite;
    @SerializedName("merge_id")
    public int merge_id;
    @SerializedName("scene_id")
    public int scene_id;
}
