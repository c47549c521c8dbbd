/*
 * Maps the posts array of a paged response to ForumPostData items and returns it from getList. The
 * two constants name the type values: 0 for posts the user wrote, 1 for replies.
 */
package com.valsaro.minebex.forum.yuerbao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;
import com.valsaro.minebex.forum.post.model.ForumPostData;

import java.util.List;

public class ForumMyPostsReqResult extends PageModel {

    public static final int TYPE_MY_PUBLIC = 0; // 字段：type  0 我发贴

    public static final int TYPE_MY_COMMENT = 1; // 字段：type  1 我回复

    @Expose
    @SerializedName("posts")
    public List<ForumPostData> mPostList;

    @Override
    public List<ForumPostData> getList() {
        return mPostList;
    }
}
