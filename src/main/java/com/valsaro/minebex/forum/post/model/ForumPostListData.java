/*
 * Maps one page of posts; getList returns mPosts as parsed, null when posts is absent.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

public class ForumPostListData extends PageModel<Post>{

    @SerializedName("posts")
    public List<Post> mPosts;

    @Override
    public List<Post> getList() {
        return mPosts;
    }
}
