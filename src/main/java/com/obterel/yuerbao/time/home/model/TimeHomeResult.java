/*
 * Gson model of the time home response. The top level holds feed links, growth-star data, a
 * music-album flag and recommendation cards. Nested FeedBabyInfo and ExtraInfo hold the baby
 * section and the extra section. hasPublishPermission derives a publish right from the baby
 * section's permission list.
 */
package com.obterel.yuerbao.time.home.model;

import com.obterel.yuerbao.time.puzzle.PuzzleTemplate;
import com.obterel.yuerbao.time.smartalbum.model.PicTemplateItem;
import com.obterel.yuerbao.widget.InviteButton;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends ApiError, so the error fields come from the same JSON object as these.
 */
public class TimeHomeResult extends ApiError {

    /**
     * 没有灵感时间轴上面圈圈里面的gif
     */
    @SerializedName("icon_img")
    public String mShotGif;

    @SerializedName("music_album_target_url")
    public String mAlbumUrl;

    @SerializedName("activity_target_url")
    public String mActivityUrl;

    /**
     * 宝宝信息
     */
    @SerializedName("feed_baby_info")
    public FeedBabyInfo mBabyInfo;

    /**
     * Holds the extra_info object; it stays null when the response has no such key.
     */
    @SerializedName("extra_info")
    public ExtraInfo mMoreInfo;

    /**
     * 推荐列表
     */
    @SerializedName("feed_recommends")
    public ArrayList<FeedRecommend> mFeedRecommends;

    /**
     * 是否显示新手引导
     */
    @SerializedName("is_new_guide")
    public boolean isShowGuide_440s2 = false;
    
    /**
     * 成长星级别
     */
    @SerializedName("star_stage")
    public String mStarStage;
    /**
     * 成长星的数量
     */
    @SerializedName("star_cnt")
    public int mStarCount;
    /**
     * 邀请成长星的跳转本地schema
     */
    @SerializedName("star_invite_target_url")
    public String mGrowStarInviteUrl;
    
    /**
     * 成长星的跳转本地schema
     */
    @SerializedName("star_target_url")
    public String mGrowStarUrl;

    /**
     * 是否开通宝宝音乐相册
     */
    @SerializedName("open_music_album")
    public boolean mIsOpenAlbum;

    /**
     * One recommendation card. type decides its handling, and isSpecialType groups the values 5, 6
     * and 7.
     */
    public static class FeedRecommend {

        @SerializedName("img")
        public String img;

        @SerializedName("desc")
        public String desc;

        @SerializedName("target_desc")
        public String targetDesc;

        @SerializedName("type")
        public int type;

        @SerializedName("target_url")
        public String targetUrl;

        @SerializedName("detail_desc")
        public String detailDesc;

        /**
         * Avatar URLs as strings, in response order.
         */
        @SerializedName("user_avatars")
        public ArrayList<String> userAvatars;

        @SerializedName("smart_id")
        public int smartId;

        @SerializedName("template_info")
        public PuzzleTemplate templateInfo;

        @SerializedName("imgs")
        public List<String> imgs;

        @SerializedName("source_url")
        public String sourceUrl;

        /**
         * 人脸信息
         */
        @SerializedName("face_info")
        public List<PicTemplateItem.FaceInfo> faceInfo;
        
        /**
         * True only for type 5, 6 or 7. Any other value is not special, including 0 when the key
         * is missing from the JSON.
         */
        public boolean isSpecialType() {
            return (type == 5 || type == 6 || type == 7);
        }
    }

    /**
     * Grants publishing only when the baby info exists, its permission list is non-empty and the
     * list holds the exact string can_publish. For example, a list of ["can_publish"] gives true,
     * and a missing feed_baby_info gives false.
     */
    public boolean hasPublishPermission() {
        // mBabyInfo is checked before its list is read, so a response without the baby section
        // returns false instead of dereferencing null.
        if(mBabyInfo != null && !CollectionUtils.isEmpty(mBabyInfo.permissionIds)) {
            return mBabyInfo.permissionIds.contains("can_publish");
        }
        return false;
    }

    /**
     * Inner class for the feed_baby_info object. Its fields are strings and flags copied straight
     * from the JSON.
     */
    public class FeedBabyInfo{
        /**
         * 宝宝预产期距离天数
         */
        @SerializedName("yuchanqi_day")
        public String yuchanqiDay;

        @SerializedName("special_day")
        public String specialDay;

        /**
         * 是否添加主帐号
         */
        @SerializedName("has_ba")
        public boolean hasBa;


        /**
         * 邀请码
         */
        @SerializedName("invite_code")
        public String inviteCode;

        /**
         * 邀请按钮数据
         */
        @SerializedName("invite_button")
        public InviteButton.InviteButtonData inviteButton;

        @SerializedName("permission_ids")
        @Expose
        public ArrayList<String> permissionIds;
    }

    /**
     * Inner class for extra_info: a special-day flag and a list of image URLs.
     */
    public class ExtraInfo{
        @SerializedName("is_special_day")
        public boolean isSpecialDay;

        @SerializedName("like_imgs")
        public ArrayList<String> likeImgs;
    }
}
