/*
 * Paged response for the forum home: the posts to page over, answer tags, a list of user info
 * records and a join description text.
 */
package com.valsaro.minebex.forum.post.model;

import com.obterel.yuerbao.account.model.UserInfo;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;
import com.valsaro.minebex.forum.home.model.ForumAnswerTagItem;

import java.util.List;

public class ForumHomeReqResult extends PageModel<ForumPostData>{

    @com.google.gson.annotations.Expose
    @SerializedName("tags")
    public List<ForumAnswerTagItem> mTags;

    @com.google.gson.annotations.Expose
    @SerializedName("posts")
    public List<ForumPostData> mPostList;

    @SerializedName("rexinmamas")
    public List<UserInfo> mMoms;

    @SerializedName("join_desc")
    public String mJoinDesc;

    @Override
    public List<ForumPostData> getList() {
        // Only the posts are paged; tags and users are not part of getList.
        return mPostList;
    }
}
