package com.valsaro.android.audio.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

import java.util.List;

/** One program of an album. */
public class MediaItem extends BaseModel {
    @SerializedName("program_id")
    public int program_id;
    @SerializedName("title")
    public String title;
    @SerializedName("mediainfo")
    public MediaInfo mediainfo;

    /** Where the program's audio is: duration in seconds, an encoded play url, the files by bitrate. */
    public static class MediaInfo extends BaseModel {
        @SerializedName("id")
        public int id;
        @SerializedName("duration")
        public int duration;
        @SerializedName("play_url")
        public String playUrl;
        @SerializedName("bitrates_url")
        public List<BitrateInfo> bitrateInfos;
    }
}
