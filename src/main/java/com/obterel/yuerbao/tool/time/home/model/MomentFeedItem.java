/*
 * Feed entry parsed by Gson: a render type code plus one Moment field per content kind, and
 * getMomentInfo returns the field that matches the code. getDate and setDate both go through
 * getMomentInfo, so the date is kept on the chosen Moment, or on a lazily built local Moment when
 * the code is unknown. clone returns a shallow copy.
 */
package com.obterel.yuerbao.tool.time.home.model;

import com.obterel.yuerbao.tool.time.post.db.LocalIdGenerator;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.utils.UiUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 描述：朋友圈类型切换封装
 */

public class MomentFeedItem implements MomentAdapterUI,  Serializable, Cloneable {
    public static ChangeQuickRedirect changeQuickRedirect;

    @SerializedName("moment_id")
    public int mMomentId;
    @SerializedName("gmt_create")
    public long mCreateTime;
    @SerializedName("render_type")
    public int mRenderType;//0:无内容  1:图片 2：视频 3：成长变化  4：身高体重变化 5:文字  6 ：相册
    @SerializedName("feed_image")
    public Moment mImgInfo; //图片
    @SerializedName("feed_video")
    public Moment mVideoInfo;//视频
    @SerializedName("feed_czbh")
    public Moment mGrowUpChange;//成长变化
    @SerializedName("feed_sgtz")
    public Moment mHeightWeight;//身高体重变化
    @SerializedName("feed_text")
    public Moment mJustText;//文字
    @SerializedName("feed_album")
    public Moment mAlbum;//相册

    /**
     * transient keeps this out of Gson and Java serialization, so after parsing or deserializing
     * it is null and the fallback branch builds a fresh Moment with a new local id.
     */
    private transient Moment mFallbackMoment;

    /**
     * 获取实际日志类型
     */
    public Moment getMomentInfo() {
        // With changeQuickRedirect set and the call accepted by PatchProxy.isSupport, the
        // dispatched value replaces the body below; getDate, setDate and clone use the same guard.
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3235)) {
            return (Moment) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 3235);
        }

        // Example: render_type 2 returns mVideoInfo, while 0, 7 or any other code reaches the last
        // branch. Codes 1 to 6 return the field as parsed, so getDate and setDate need that field
        // to be present.
        if (mRenderType == 1) {
            return mImgInfo;
        } else if (mRenderType == 2) {
            return mVideoInfo;
        } else if (mRenderType == 3) {
            return mGrowUpChange;
        } else if (mRenderType == 4) {
            return mHeightWeight;
        } else if (mRenderType == 5) {
            return mJustText;
        } else if (mRenderType == 6) {
            return mAlbum;
        } else {
            // unknown type: fall back to an empty local moment
            mRenderType = -1;
            // mRenderType stays at -1, so every later call takes this branch again. The Moment
            // built on the first call is kept on this item and returned on later calls.
            if (mFallbackMoment != null) {
                return mFallbackMoment;
            }
            Moment moment = new Moment();
            // The id comes from LocalIdGenerator, not from the server.
            moment.setMomentId(LocalIdGenerator.getInstance(UiUtils.getContext()).generateId());
            moment.setPhotos(new ArrayList<Photo>(0));
            moment.setVideo(new Video());
            // Seconds, not milliseconds: 1234567 ms becomes 1234.
            moment.setModifiedTime(System.currentTimeMillis() / 1000);
            mFallbackMoment = moment;
            return moment;
        }
    }



    @Override
    public long getDate() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3236)) {
            return ((Long) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 3236)).longValue();
        }

        // The date is read from the Moment chosen by mRenderType. For an unknown type it comes
        // from the fallback Moment kept on this item.
        return getMomentInfo().getRecordTime();
    }

    @Override
    public MomentAdapterUI setDate(long date) {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{new Long(date)}, this, changeQuickRedirect, false, 3237)) {
            return (MomentAdapterUI) PatchProxy.accessDispatch(new Object[]{new Long(date)}, this,
                    changeQuickRedirect, false, 3237);
        }

        // For an unknown type this also builds the fallback Moment on the first call, and the date
        // is stored there.
        getMomentInfo().setRecordTime(date);
        return this;
    }

    @Override
    public MomentFeedItem clone() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3238)) {
            return (MomentFeedItem) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 3238);
        }

        MomentFeedItem moment = null;
        try {
            // Object.clone copies fields shallowly, so the copy shares every Moment already set,
            // mFallbackMoment included; setDate on the copy then changes a Moment the original
            // also holds.
            moment = (MomentFeedItem) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // If cloning threw, an empty item is returned instead of null.
        if (moment == null) {
            moment = new MomentFeedItem();
        }
        return moment;
    }
}
