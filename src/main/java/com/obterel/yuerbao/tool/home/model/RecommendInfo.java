/*
 * Gson-mapped item of the daily recommendation list. mBizType picks one of the TYPE_ values, and
 * mBizId identifies the item for analytics. mMediaList holds audio programs for audio items, while
 * mPosition and mTarget have no JSON mapping.
 */
package com.obterel.yuerbao.tool.home.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;
import com.valsaro.android.audio.model.MediaItem;

import java.util.List;

public class RecommendInfo extends BaseAnalyseModel {
    //今日推荐类型
    public static final int TYPE_POST = 0;
    public static final int TYPE_VOTE = 1;
    public static final int TYPE_RECIPE = 2;
    public static final int TYPE_AD = 5;
    /**
     * The type codes are not contiguous: 0, 1, 2, 5, 10, 20, 30.
     */
    public static final int TYPE_KNOWLEDGE = 10;
    public static final int TYPE_EXPERIENCE = 20;
    public static final int TYPE_AUDIO = 30;

    @SerializedName("biz_type")
    public int mBizType;

    @SerializedName("biz_id")
    public int mBizId;

    @SerializedName("img")
    public String mImg;

    @SerializedName("subject")
    public String mSubject;

    @SerializedName("summary")
    public String mSummary;

    @SerializedName("channel_desc")
    public String mAlbumDes;

    @SerializedName("audio_programs")
    public List<MediaItem> mMediaList;

    public int mPosition;

    public String mTarget;

    @Override
    public String analyseId() {
        // Converts the numeric id, so biz_id 123 is reported as "123", and a missing biz_id
        // reports "0".
        return String.valueOf(mBizId);
    }

    @Override
    public String analyseRecomId() {
        return null;
    }

    @Override
    public String analyseIdName() {
        return "ids";
    }
}
