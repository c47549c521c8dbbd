/*
 * Gson model for one favorited entry of some business type. It carries display fields, a status
 * code with its description, an optional nested group and ingredient text. Three helpers report
 * the entry's analytics identity.
 */
package com.obterel.yuerbao.tool.favorites.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

/**
 * One favorited entry; analyseIdName/analyseId/analyseRecomId name it by its biz id for analytics.
 */
public class ToolFavoritesItem extends BaseModel {

    @Expose
    @SerializedName("biz_type")
    public int mBizType;

    @Expose
    @SerializedName("biz_id")
    public int mBizId;

    @Expose
    @SerializedName("img")
    public String mImg;

    @Expose
    @SerializedName("subject")
    public String mSubject;

    @Expose
    @SerializedName("time")
    public String mTime;

    /**
     * Kept as the server's text, so any arithmetic on it needs parsing first.
     */
    @Expose
    @SerializedName("comment_count")
    public String mCommentCount;

    @Expose
    @SerializedName("update_at")
    public String mUpdateAt;

    @Expose
    @SerializedName("summary")
    public String mSummary;

    @Expose
    @SerializedName("status")
    public int mStatus;

    @Expose
    @SerializedName("status_desc")
    public String mStatusDesc;

    @Expose
    @SerializedName("group")
    public Group mGroup;

    @Expose
    @SerializedName("ingredient")
    public String mIngredient;

    public String analyseIdName() {
        return "id";
    }

    public String analyseId() {
        // String concatenation turns the int id into decimal text, so biz id 1024 becomes "1024".
        return mBizId + "";
    }

    public String analyseRecomId() {
        // Always null here, so callers of this helper must allow for null.
        return null;
    }

    /**
     * Nested object read from the "group" key. Gson leaves mGroup null when the response omits it.
     */
    public static class Group extends BaseModel {

        @Expose
        @SerializedName("group_id")
        public int mGroupId;

        @Expose
        @SerializedName("name")
        public String mGroupName;
    }
}
