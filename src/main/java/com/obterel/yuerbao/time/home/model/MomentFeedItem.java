/*
 * Holds one feed entry parsed by Gson, with one Moment field per render type. getMomentInfo picks
 * the field named by render_type, and getDate and setDate read and write that Moment's record time
 * for Dated. Unknown render types are rewritten to -1 and served by a placeholder Moment. The
 * placeholder is kept in a transient field, so it is not serialized and a deserialized copy builds
 * its own.
 */
package com.obterel.yuerbao.time.home.model;

import com.obterel.yuerbao.time.post.db.PostDbProvider;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.utils.AndroidUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 动态feed item
 */
public class MomentFeedItem implements Dated, Serializable, Cloneable {
    @SerializedName("moment_id")
    public int mMomentId;
    @SerializedName("render_type")
    public int mRenderType;
    @SerializedName("feed_text")
    public Moment mJustText;
    @SerializedName("feed_image")
    public Moment mImgInfo;
    @SerializedName("feed_video")
    public Moment mVideoInfo;
    @SerializedName("feed_album")
    public Moment mAlbum;
    @SerializedName("feed_czbh")
    public Moment mGrowUpChange;
    @SerializedName("feed_fold")
    public Moment mMonthFolder;
    @SerializedName("feed_sgtz")
    public Moment mHeightWeight;
    @SerializedName("problem")
    public GrowUpProblem mProblem;
    @SerializedName("gmt_create")
    public long mCreateTime;
    @SerializedName("recommend_pics")
    public Moment mRecommendPics;
    @SerializedName("recommend_smart")
    public Moment mSmartImg;
    @SerializedName("recommend_guidance")
    public Moment mRecommendGuide;//这个是写什么东西可能会有帮助
    private transient Moment mPlaceholder;

    /**
     * Returns mImgInfo for type 1, mVideoInfo for 2, mGrowUpChange for 3, mHeightWeight for 4,
     * mJustText for 5, mAlbum for 6, mMonthFolder for 7, mRecommendPics for 8, mSmartImg for 9 and
     * mRecommendGuide for 11. A known type whose object was missing from the JSON returns null,
     * for example render_type 1 without feed_image.
     */
    public Moment getMomentInfo() {
        Moment moment = null;
        if (mRenderType == 1) {
            moment = mImgInfo;
        } else if (mRenderType == 2) {
            moment = mVideoInfo;
        } else if (mRenderType == 3) {
            moment = mGrowUpChange;
        } else if (mRenderType == 4) {
            moment = mHeightWeight;
        } else if (mRenderType == 5) {
            moment = mJustText;
        } else if (mRenderType == 6) {
            moment = mAlbum;
        } else if (mRenderType == 7) {
            moment = mMonthFolder;
        } else if (mRenderType == 8) {
            moment = mRecommendPics;
        } else if (mRenderType == 9) {
            moment = mSmartImg;
        } else if (mRenderType == 11) {
            moment = mRecommendGuide;
        } else {
            //异常容错
            mRenderType = -1;
            // Any other type, 10 included, is marked -1 and gets a placeholder Moment, created once
            // and kept, with a fresh momentId, no photos and an empty Video.
            if (mPlaceholder == null) {
                moment = new Moment();
                moment.setMomentId(PostDbProvider.getInstance(AndroidUtils.getAppContext()).generateLocalId());
                moment.setPhotos(new ArrayList<>(0));
                moment.setVideo(new Video());
                // Modified time is kept in seconds; for example 5,999 ms becomes 5.
                moment.setModifiedTime(System.currentTimeMillis() / 1000);
                mPlaceholder = moment;
            }
            moment = mPlaceholder;
        }
        return moment;
    }

    @Override
    public long getDate() {
        return getMomentInfo().getRecordTime();
    }

    /**
     * Writes through to the chosen Moment, so every holder of that Moment sees the new time;
     * returns this for chaining.
     */
    public Dated setDate(long time) {
        getMomentInfo().setRecordTime(time);
        return this;
    }

    @Override
    public MomentFeedItem clone() {
        // super.clone is a shallow copy: the clone shares every Moment, placeholder included, with
        // the original. So setDate on the clone also changes the original's record time.
        MomentFeedItem item = null;
        try {
            item = (MomentFeedItem) super.clone();
        } catch (CloneNotSupportedException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // If cloning yields nothing, an empty item is returned rather than null.
        if (item == null) {
            item = new MomentFeedItem();
        }
        return item;
    }

}
