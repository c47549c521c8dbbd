/*
 * Response model that Gson fills from JSON, binding each field by its SerializedName key: target
 * URLs, star count and stage, an album flag, baby info, extra info and a list of album hints.
 * hasPublishPermission derives one answer from the nested baby info. The nested types are inner
 * classes of this result and only carry parsed fields.
 */
package com.obterel.yuerbao.tool.time.home.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;
import com.valsaro.android.utils.CollectionUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;

public class TimeHomeResult extends BaseModel {

    /**
     * The values 1 and 2 match the codes listed for AlbumHint.mType, so callers can compare mType
     * against these constants.
     */
    public static final int NEW_ALBUM__TEMPLATE_HINT = 1;
    public static final int NEW_ALBUM_HINT = 2;
    public static ChangeQuickRedirect changeQuickRedirect;

    @SerializedName("activity_target_url")
    public String mActivityUrl;
    @SerializedName("star_invite_target_url")
    public String mGrowStarInviteUrl;
    @SerializedName("star_target_url")
    public String mGrowStarUrl;
    @SerializedName("music_album_target_url")
    public String mAlbumUrl;
    @SerializedName("open_music_album")
    public boolean mIsOpenAlbum;
    @SerializedName("star_cnt")
    public int mStarCount;
    @SerializedName("star_stage")
    public String mStarStage;


    @SerializedName("feed_baby_info")
    public BabyInfo mBabyInfo;


    @SerializedName("extra_info")
    public MoreInfo mMoreInfo;

    @SerializedName("feed_recommends")
    public ArrayList<AlbumHint> mAlbumHintList;

    /**
     * @return 是否有发布权限(动态、相册等)
     */
    public boolean hasPublishPermission() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3253)) {
            return (Boolean) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 3253);
        }
        // Example: permission_ids ["can_publish"] gives true, while a missing feed_baby_info, a
        // list that CollectionUtils.isEmpty reports as empty, or a list without that exact string
        // gives false.
        if (mBabyInfo != null && !CollectionUtils.isEmpty(mBabyInfo.mPermissions)) {
            return mBabyInfo.mPermissions.contains("can_publish");
        }
        return false;
    }

    public class BabyInfo {
        @Expose
        @SerializedName("permission_ids")
        public ArrayList<String> mPermissions;

        @SerializedName("bubble_url")
        public String mBubbleUrl;
        @SerializedName("bubble_txt")
        public String mBubbleTxt;
        @SerializedName("invite_url")
        public String mInviteUrl;
        @SerializedName("invite_txt")
        public String mInviteTxt;
        @SerializedName("has_ba")
        public boolean mHasFather;
        @SerializedName("has_ma")
        public boolean mHasMother;
        @SerializedName("fans_count")
        public int mFansCount;
        @SerializedName("yuchanqi_day")
        public String mDayToBron;
        @SerializedName("special_day")
        public String mSpecialDay;
    }

    /**
     * Extra flags and image lists; mIsSpecialDay stays false when its key is absent.
     */
    public class MoreInfo {
        @SerializedName("like_imgs")
        public ArrayList<String> mLikeAnimImages;
        @SerializedName("is_special_day")
        public boolean mIsSpecialDay;
    }

    /**
     * One recommendation entry, whose mType can be compared with the hint constants above.
     */
    public class AlbumHint {
        @SerializedName("recommend_id")
        public int mId;
        @SerializedName("img")
        public String mImg;
        @SerializedName("target_url")
        public String mTarget;
        @SerializedName("target_desc")
        public String mTargetDesc;
        @SerializedName("desc")
        public String mDesc;
        @SerializedName("type")//1:模板 2 相册
        public int mType;
    }
}
