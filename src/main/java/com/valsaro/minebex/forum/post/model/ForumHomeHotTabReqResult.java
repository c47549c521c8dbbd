/*
 * Paged response for the home hot tab. It carries feed or post items, recommended topics and the
 * avatar for the new-follow notice.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;
import com.valsaro.android.utils.CollectionUtils;

import java.util.List;

public class ForumHomeHotTabReqResult extends PageModel<ForumHotTabPostData>{

    @com.google.gson.annotations.Expose
    @SerializedName("feeds")
    public List<ForumHotTabPostData> mFeedList;

    @com.google.gson.annotations.Expose
    @SerializedName("posts")
    public List<ForumHotTabPostData> mPostList;

    @com.google.gson.annotations.Expose
    @SerializedName("recommend_topics")
    public List<ForumHomeTopicData> mTopics;

    /**
     * 新关注的头像
     */
    @SerializedName("notice_avatar")
    public String mNewFollowAvatar;



    @Override
    public List<ForumHotTabPostData> getList() {
        // Prefers feeds and falls back to posts when CollectionUtils reports feeds empty; a
        // response with only posts therefore pages over posts.
        return CollectionUtils.isEmpty(mFeedList) ? mPostList : mFeedList;
    }
}
