/*
 * Decodes one page of posts from "posts". The TYPE_MY_ constants name the user's two lists, which
 * are posts (0) and comments (1).
 */
package com.obterel.yuerbao.forum.model;

import com.obterel.yuerbao.forum.home.model.ForumPostData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.PageModel;

import java.util.List;

public class ForumMyPostsReqResult extends PageModel{
    //类型，0：我的发帖，1：我的评论
    public static final int TYPE_MY_PUBLIC = 0;
    public static final int TYPE_MY_COMMENT = 1;

    @Expose
    @SerializedName("posts")
    public List<ForumPostData> mPostList;

    /**
     * Returns the decoded list itself, which is null when "posts" is absent.
     */
    @Override
    public List<ForumPostData> getList() {
        return mPostList;
    }
}
