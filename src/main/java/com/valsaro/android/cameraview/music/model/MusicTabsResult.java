/*
 * Gson-mapped response for the music tab list, where each tab pairs a numeric tab_id with a
 * tab_name, on top of the shared ApiError response type.
 */
package com.valsaro.android.cameraview.music.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.io.Serializable;
import java.util.List;

public class MusicTabsResult extends ApiError {

    @SerializedName("tabs")
    public List<Tab> mTabs;

    public static final class Tab implements Serializable {

        @SerializedName("tab_id")
        public int mId;

        @SerializedName("tab_name")
        public String mName;
    }
}
