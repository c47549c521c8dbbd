/*
 * Maps a group page header, made of its tabs, the user's own group, a ranking list link and
 * ForumZelousMoms data, each null when its key is absent.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.minebex.forum.post.request.ForumPostsGroupTabItem;

import java.util.List;

public class ForumPostsGroupData extends ApiError{

    @SerializedName("group_tabs")
    public List<ForumPostsGroupTabItem> mTabs;

    //自己所在群组信息
    @SerializedName("group")
    public Group mGroup;

    //排行榜链接
    @SerializedName("ranking_list_url")
    public String mRankingUrl;

    @SerializedName("zelous_mom")
    public ForumZelousMoms mMomData;

}
