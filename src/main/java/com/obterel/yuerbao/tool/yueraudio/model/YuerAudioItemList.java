/*
 * One page of the audio list response, which the page loader reads through getList, together with
 * a list of avatar URLs.
 */
package com.obterel.yuerbao.tool.yueraudio.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.ArrayList;
import java.util.List;

public class YuerAudioItemList extends PageModel<AudioItem> {

    @SerializedName("listening_avatars")
    public ArrayList<String> mAvatarsList;

    @SerializedName("audio_list")
    public ArrayList<AudioItem> mYuerAudioItems;

    /**
     * Returns null when the response has no audio_list field, since Gson leaves absent fields
     * unset.
     */
    @Override
    public List<AudioItem> getList() {
        return mYuerAudioItems;
    }
}
