/*
 * Maps a post detail response: author, poll, recipe, post body, group, the is_group_owner,
 * is_group_vice_owner and is_post_owner flags, menu permissions and recommended recipes.
 * Permission entries pair a text label and menu_id with a 0 or 1 value read through isValueble,
 * and RecommentRecipe holds a recipe summary with its Recipe.Age.
 */
package com.obterel.yuerbao.forum.postdetail.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

import java.util.List;

public class ForumPostDetailData extends BaseModel {

    @SerializedName("user")
    public ForumPostUserInfo mUser;
    @SerializedName("poll")
    public PostPoll mPoll;
    @SerializedName("recipe")
    public Recipe mRecipe;
    @SerializedName("post")
    public Post mPost;
    @SerializedName("group")
    public Group mGroup;
    @SerializedName("is_group_vice_owner")
    public int mIsGroupViceOwner;
    @SerializedName("is_post_owner")
    public int mIsPostOwner;
    @SerializedName("is_group_owner")
    public int mIsGroupOwner;
    @SerializedName("post_permissions")
    public List<Permission> mPermissionList;
    @SerializedName("recommend_recipes")
    public List<RecommentRecipe> mRecommentRecipes;

    public static class Permission extends BaseModel {

        public static final int UNVALUE = 0;
        public static final int VALUEBLE = 1;

        /**
         * text : 提升为管理员
         * value : 0
         * menu_id : upgrade
         */

        @SerializedName("text")
        public String mText;
        @SerializedName("value")
        public int mValue;
        @SerializedName("menu_id")
        public String mId;

        /**
         * True only when value is exactly 1 (VALUEBLE); 0, a missing key or any other number gives
         * false.
         */
        public boolean isValueble() {
            return mValue == VALUEBLE;
        }
    }

    public static class RecommentRecipe extends BaseModel {

        @SerializedName("subject")
        public String mSubject;
        @SerializedName("img")
        public String mImg;
        @SerializedName("post_id")
        public String mPostId;
        @SerializedName("type")
        public int mType;
        @SerializedName("age")
        public Recipe.Age mAge;
    }
}
