/*
 * Audio card for a knowledge feed, built by Gson, where each annotated field binds to the JSON key
 * named in its @SerializedName. The fields cover titles, period text, avatars, listener text,
 * audio URLs and several target URLs. It also reports the feed-audio UI type and fills the base
 * model's analyse hooks. It identifies itself by its wiki id under the name "ids" and supplies no
 * recommendation id.
 */
package com.obterel.yuerbao.tool.knowledge.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;

import java.util.ArrayList;

public class FeedAudio extends BaseAnalyseModel implements UiTyped {
    @SerializedName("audio_title")
    public String mAudioContent;
    @SerializedName("audio_period")
    public String mAudioPeriods;
    @SerializedName("audio_id")
    public int mAudioId;
    @SerializedName("audio_desc")
    public String mAudioHint;
    @SerializedName("top_title")
    public String mTitle;
    @SerializedName("avatars")
    public ArrayList<String> mAvatars;
    @SerializedName("listener_cnt_desc")
    public String mListenerCountDesc;// "7,255的朋友已经收听"
    @SerializedName("target_url")
    public String mTarget;
    @SerializedName("next_target_url")
    public String mNextTarget;
    @SerializedName("title_target_url")
    public String mTitleTarget;
    @SerializedName("content_target_url")
    public String mContentTarget;
    @SerializedName("next_audio_title")
    public String mNextPeriod;// "下期预告：小儿高烧知识"
    @SerializedName("audio_urls")
    public ArrayList<String> mAudioUrls;

    public long mDate;

    @SerializedName("wiki_id")
    public int mWikiId;

    @Override
    public int getUIType() {
        return UiTyped.TYPE_FEED_AUDIO;
    }

    @Override
    public String analyseId() {
        // Only a positive wiki id is reported: 42 gives "42". Zero gives null, and zero is also
        // what Gson leaves when wiki_id is absent. A negative value gives null as well.
        if (mWikiId > 0) {
            return Integer.toString(mWikiId);
        }
        return null;
    }

    @Override
    public String analyseIdName() {
        return "ids";
    }

    @Override
    public String analyseRecomId() {
        return null;
    }
}
