/*
 * Gson model for one audio row. audioId is compared with the player's current audio, and wikiId
 * builds the detail URL.
 */
package com.obterel.yuerbao.tool.yueraudio.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AudioItem {

    /**
     * These two flags are not read from JSON; updatePlayStatus sets them and the adapter renders
     * them.
     */
    public boolean playing = false;

    public boolean selected = false;

    @SerializedName("audio_id")
    public int audioId;

    @SerializedName("audio_title")
    public String audioTitle;

    @SerializedName("listened_cnt")
    public String listenedCount;

    @SerializedName("audio_urls")
    public ArrayList<String> audioUrls;

    @SerializedName("target_url")
    public String targetUrl;

    @SerializedName("wiki_id")
    public int wikiId;
}
