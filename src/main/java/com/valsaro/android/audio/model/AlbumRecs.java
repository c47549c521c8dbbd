package com.valsaro.android.audio.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.ArrayList;
import java.util.List;

/** The recommendation page: groups of albums for the selected baby age, and the age menu. */
public class AlbumRecs extends PageModel<AlbumRec> {
    @SerializedName("list")
    public List<AlbumRec> recs;
    @SerializedName("age_map")
    public ArrayList<AgeOption> age_map;
    @SerializedName("selected_age")
    public int selected_age;

    @Override
    public List<AlbumRec> getList() {
        return recs;
    }
}
