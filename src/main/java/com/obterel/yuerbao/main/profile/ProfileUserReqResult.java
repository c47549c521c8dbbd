/*
 * Gson model for the profile request's response: the user record, counts of wiki comments, posts
 * and recipes, and the user's permissions. Every field carries @Expose, so each one is still read
 * by a Gson that only handles exposed fields; absent counts default to zero.
 */
package com.obterel.yuerbao.main.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;
import com.valsaro.android.nuwa.Hack;

import java.util.List;

public class ProfileUserReqResult extends BaseModel {
    @Expose
    @SerializedName("user")
    public ProfileUser mUser;

    @Expose
    @SerializedName("wiki_comment_count")
    public int mWikiCommentCount;

    @Expose
    @SerializedName("post_count")
    public int mPostCount;

    @Expose
    @SerializedName("recipe_count")
    public int mRecipeCount;

    @Expose
    @SerializedName("user_permissions")
    public List<UserPermission> mUserPermissions;

    public ProfileUserReqResult() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }
}
