/*
 * Gson-mapped knowledge comment record. It holds ids for the comment, its parent and the people
 * involved, plus content, images, share data, heat value and a nested Wiki subject. Reply and like
 * counts come both as strings and as ints, and nothing here keeps the two forms in step. The
 * analyse methods identify the record by mCommentId under the name comment_id, and isHot,
 * hasPraised and isFavorited each compare an int flag with its constant.
 */
package com.obterel.yuerbao.tool.tool.knowledge.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;
import com.valsaro.android.net.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;

import java.util.List;

public class ToolKnowledgeCommentBean extends BaseAnalyseModel {

    /**
     * All three constants equal 1; each flag field is compared only with its own constant.
     */
    public static final int TYPE_HOT_COMMENT = 1;
    public static final int TYPE_HAS_PRAISE = 1;
    public static final int TYPE_IS_FAVORITED = 1;
    public static ChangeQuickRedirect changeQuickRedirect;

    @SerializedName("comment_id")
    public String mCommentId;

    @SerializedName("parent_id")
    public String mParentId;

    @SerializedName("parent_comment_id")
    public String mParentCommentId;

    @SerializedName("is_hot")
    public int mIsHot; // 是否热门

    @SerializedName("content")
    public String mContent; // 评论内容

    @SerializedName("child_count")
    public String mChildCount; // 回复的个数

    @SerializedName("child_count_int")
    public int mChildCountInt; // 回复的个数

    @SerializedName("like_count")
    public String mLikeCount; // 评论被点赞的数量

    @SerializedName("like_count_int")
    public int mLikeCountInt; // 评论被点赞的数量

    @SerializedName("created_at")
    public String mCreatedAt; // 评论发表时间

    @SerializedName("life_cycle_at")
    public String mLifeCycleAt;

    @SerializedName("like_status")
    public int mLikeStatus; // 评论的点赞状态 1:表示已经点赞

    @SerializedName("favorited")
    public int mFavorited; // 收藏状态 1:表示收藏

    @SerializedName("user")
    public ToolCommonUser mUser; // 评论发布者的信息

    @SerializedName("uid")
    public String mUid; // 评论发布者的id

    @SerializedName("parent_uid")
    public String mParentUid; // 被回复者的id

    @SerializedName("imgs")
    public List<String> mImgs; // 评论的图片

    @SerializedName("wiki")
    public Wiki mWiki;

    @SerializedName("share_url")
    public String mShareUrl; // 分享链接

    @SerializedName("share_summary")
    public String mShareSummary; // 分享摘要信息

    @SerializedName("share_img")
    public String mShareImg; // 分享图片

    @SerializedName("heat_value")
    public int mHeatValue; // 热度

    @SerializedName("wiki_id")
    public String mWikiId; // 知识百科id

    /**
     * The analytics id is mCommentId, reported under the name given by analyseIdName.
     */
    @Override
    public String analyseId() {
        return mCommentId;
    }

    @Override
    public String analyseIdName() {
        return "comment_id";
    }

    /**
     * Comments carry no recommendation id, so this is always null.
     */
    @Override
    public String analyseRecomId() {
        return null;
    }

    public boolean isHot() {
        return mIsHot == TYPE_HOT_COMMENT;
    }

    public boolean hasPraised() {
        return mLikeStatus == TYPE_HAS_PRAISE;
    }

    public boolean isFavorited() {
        return mFavorited == TYPE_IS_FAVORITED;
    }

    /**
     * Holds only the subject of the knowledge entry the comment belongs to.
     */
    public class Wiki extends BaseModel {

        @SerializedName("subject")
        public String mSubject; // 知识百科标题
    }
}
