/*
 * Gson model for the header response of the audio tool. It holds the age to preselect, the title
 * and subtitle, the listening text and avatars, a hint text, and the age_maps entries as AgeItem
 * values. Success and error fields come from the ApiError base.
 */
package com.obterel.yuerbao.tool.yueraudio.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.ArrayList;

public class YuerAudioTabList extends ApiError {

    @SerializedName("selected_age")
    public int mSelectAge;

    @SerializedName("listening_desc")
    public String mListenerCount;

    @SerializedName("listening_avatars")
    public ArrayList<String> mAvarats;

    @SerializedName("title")
    public String mTitle;

    @SerializedName("sub_title")
    public String mDesc;

    @SerializedName("shell_desc")
    public String mShellHint;

    @SerializedName("age_maps")
    public ArrayList<AgeItem> mYuerAudioAgeItems;

}
