/*
 * Maps the post detail response, which includes the post, its header link, the author, group, role
 * flags, poll, recipe, activity data and the permission menu. Role flags are 0/1 ints, and
 * IS_OWNER names the value 1. Permission.isValuable is the only method, turning a menu entry's
 * value into a boolean.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.minebex.forum.follow.model.Follower;

import java.util.List;

/**
 * 作用：从服务器获得的帖子详情入口数据
 */

public class ForumPostDetailData extends ApiError {
    /**
     * An absent exit_window_type parses as 0, the same as TYPE_EXIT_WINDOW_NO.
     */
    public final static int TYPE_EXIT_WINDOW_NO = 0;
    public final static int TYPE_EXIT_WINDOW_MULTI = 1;
    public final static int TYPE_EXIT_WINDOW_SINGLE = 2;

    public final static int WEB_EDIT_FORMAT_TYPE = 1;

    //帖子
    @SerializedName("post")
    public Post mPost;

    @SerializedName("post_header")
    public PostHeader mPostHeader;

    //用户
    @SerializedName("user")
    public ForumPostUserInfo mUser;

    //群组信息
    @SerializedName("group")
    public Group mGroup;

    //是否为圈主 1:是 0:不是
    @SerializedName("is_group_owner")
    public int mIsGroupOwner;

    //是否为副圈主 1:是 0:不是
    @SerializedName("is_group_vice_owner")
    public int mIsGroupViceOwner;

    //是否为贴主 1:是 0:不是
    @SerializedName("is_post_owner")
    public int mIsPostOwner;

    // 作者推荐的育儿达人
    @SerializedName("talents")
    public List<Follower> mFollowers;

    //微课/投票
    @SerializedName("poll")
    public PostPoll mPoll;

    @SerializedName("target_url")
    public String mTargetUrl;

    //活动参加主体数据
    @SerializedName("activity")
    public ActivityData mActivityData;

    @SerializedName("recipe")
    public Recipe mRecipe;

    /**
     * Menu entries for the post, null when post_permissions is absent.
     */
    @SerializedName("post_permissions")
    public List<Permission> mPermissionList;

    /**
     * 弹窗的两种类型
     * 0:不显示弹窗 1：每次进入显示弹窗 2：仅显示一次弹窗
     */
    @SerializedName("exit_window_type")
    public int exitWindowType;

    //活动配置实体
    @SerializedName("activity_config")
    public ActivityConfig mActivityModel;

    public static class Permission extends ApiError{
        public static final int INVALUABLE = 0;
        public static final int VALUABLE = 1;

        @SerializedName("menu_id")
        public String mId;

        @SerializedName("value")
        public int mValue;

        @SerializedName("text")
        public String mText;

        /**
         * True only when value is exactly 1 (VALUABLE); 0, an absent value or any other number
         * gives false.
         */
        public boolean isValuable() {
            return mValue == VALUABLE;
        }
    }

    /**
     * Its post id is an int, while ForumPostData keeps post ids as Strings.
     */
    public static class ActivityData extends ApiError{
        @SerializedName("title")
        public String mActivityTitle;
        @SerializedName("activity_id")
        public int mActivityId;
        @SerializedName("post_id")
        public int mPostId;
        @SerializedName("target_url")
        public String mTargetUrl;
    }


    public static class PostHeader {
        @SerializedName("title")
        public String title;//标题

        @SerializedName("summary")
        public String subtitle;//摘要

        @SerializedName("target_url")
        public String url;//链接
    }

    //是否你的帖子
    public final static int IS_OWNER = 1;

    public static class ActivityConfig {

        /**
         * A long here but an int in ActivityData, so copying this id into that one needs a
         * narrowing cast.
         */
        @SerializedName("activity_id")
        public long activityId;
        @SerializedName("res_url")
        public String resUrl;
        @SerializedName("delay")
        public int delay;
    }
}
