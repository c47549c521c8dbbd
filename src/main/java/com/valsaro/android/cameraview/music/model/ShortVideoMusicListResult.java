/*
 * Page of background music items read from the music_lists field and exposed through the paging
 * model's getList.
 */
package com.valsaro.android.cameraview.music.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;
import com.valsaro.android.videosdk.edit.video.model.ShortVideoMusic;

import java.util.ArrayList;
import java.util.List;

public class ShortVideoMusicListResult extends PageModel {

    @SerializedName("music_lists")
    private List<ShortVideoMusic> mMusicList;

    @Override
    public List<ShortVideoMusic> getList() {
        // A missing or null field becomes an empty list, so callers never receive null here.
        if (mMusicList == null) {
            mMusicList = new ArrayList<>(0);
        }
        return mMusicList;
    }
}
