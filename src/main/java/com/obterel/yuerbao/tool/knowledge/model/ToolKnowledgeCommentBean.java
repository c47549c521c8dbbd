/*
 * Gson-mapped comment on a knowledge article, with ids linking it to its parent chain, its author
 * and its article. It also carries counts stored both as text and as int, share fields, images,
 * heat data and a nested article reference. It reports the knowledge-comment UI type and
 * identifies itself to the base model's analyse hooks by its comment id, under the name
 * comment_id. Three flag checks turn int fields into booleans by comparing each with 1.
 */
package com.obterel.yuerbao.tool.knowledge.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;

import java.util.ArrayList;
import java.util.List;

public class ToolKnowledgeCommentBean extends BaseAnalyseModel implements UiTyped {
    // 评论的ID
    @SerializedName("comment_id")
    public String mCommentId;
    // 评论的上一个ID
    @SerializedName("parent_id")
    public String mParentId;
    // 评论的上上一个ID
    @SerializedName("parent_comment_id")
    public String mParentCommentId;
    // 评论者是谁
    @SerializedName("uid")
    public String mUid;
    // 父评论的评论者
    @SerializedName("parent_uid")
    public String mParentUid;
    // 评论者的内容
    @SerializedName("content")
    public String mContent;
    // 评论的下级评论的数量
    @SerializedName("child_count")
    public String mChildCount;
    /**
     * Parsed independently of the string mChildCount. If child_count_int is missing, this stays 0
     * even when the text count is set.
     */
    @SerializedName("child_count_int")
    public int mChildCountInt;
    // 文章的id
    @SerializedName("wiki_id")
    public String mWikiId;
    // 孩子所处周期
    @SerializedName("baby_life_cycle")
    public String mLifeCycle;
    /**
     * List of comment ids from nearly_comment_ids; null when the key is absent.
     */
    @SerializedName("nearly_comment_ids")
    public ArrayList<String> mAllExpIdList;
    // 创建时间
    @SerializedName("created_at")
    public String mCreatedAt;
    // 生命周期
    @SerializedName("life_cycle_at")
    public String mLifeCycleAt;
    // 点赞数
    @SerializedName("like_count")
    public String mLikeCount;
    /**
     * Numeric like count, read separately from mLikeCount. A missing key leaves it 0 whatever the
     * text says.
     */
    @SerializedName("like_count_int")
    public int mLikeCountInt;
    // 点赞状态
    @SerializedName("like_status")
    public int mLikeStatus;
    // 用于标识那个item在列表的位置
    public int mPos;
    // 分享的地址
    @SerializedName("share_url")
    public String mShareUrl;
    @SerializedName("share_summary")
    public String mShareSummary;
    @SerializedName("share_img")
    public String mShareImg;

    // 是否收藏
    @SerializedName("favorited")
    public int mFavorited;
    @SerializedName("imgs")
    public List<String> mImgs;
    /**
     * Plain int heat score; only mIsHot, not this value, decides isHot().
     */
    @SerializedName("heat_value")
    public int mHeatValue;
    @SerializedName("is_hot")
    public int mIsHot;

    // 用户
    @SerializedName("user")
    public ToolCommonUser mUser;
    /**
     * Nested article summary; null when the wiki key is absent.
     */
    @SerializedName("wiki")
    public WikiRef mWiki;
    
    @Override
    public int getUIType() {
        return UiTyped.TYPE_KNOWLEDGE_COMMENT;
    }
    
    /**
     * Article a comment belongs to: its subject, link and comment-count text.
     */
    public class WikiRef{
        @SerializedName("subject")
        public String subject;
        @SerializedName("target_url")
        public String targetUrl;
        @SerializedName("comment_cnt_desc")
        public String commentCountDesc;
    }

    /**
     * All three constants equal 1, so each check below is true only when its field is exactly 1. A
     * value of 0 or 2, or a missing key that Gson leaves at 0, reads as false.
     */
    public static final int TYPE_HAS_PRAISE = 1;
    public static final int TYPE_IS_FAVORITED = 1;
    public static final int TYPE_HOT_COMMENT = 1;
    @Override
    public String analyseId() {
        // Null when comment_id was absent from the JSON, because Gson leaves missing String fields
        // null.
        return mCommentId;
    }

    @Override
    public String analyseIdName() {
        return "comment_id";
    }

    @Override
    public String analyseRecomId() {
        return null;
    }
    
    public boolean isHot(){
        return (mIsHot == TYPE_HOT_COMMENT);
    }
    
    public boolean hasPraised(){
        return (mLikeStatus == TYPE_HAS_PRAISE);
    }
    
    public boolean isFavorited(){
        return (mFavorited == TYPE_IS_FAVORITED);
    }
}
