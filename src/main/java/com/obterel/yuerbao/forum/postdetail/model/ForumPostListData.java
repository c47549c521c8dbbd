/*
 * Maps a list of posts together with a group object and the number from the page key.
 */
package com.obterel.yuerbao.forum.postdetail.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

import java.util.List;

public class ForumPostListData extends BaseModel {

    @SerializedName("group")
    public Group mGroup;

    @SerializedName("posts")
    public List<Post> mPosts;

    @SerializedName("page")
    public int mPage;

}
