/*
 * One favorited entry from the favorites-list JSON, with its business id and type, an optional
 * group, a status, display text and timestamps as the server sends them. It also implements
 * AnalyseItem so analytics can report it: the reported id is mBizId as text under the name "id",
 * and no recommendation id is supplied.
 */
package com.obterel.yuerbao.tool.tool.favorites.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.AnalyseItem;
import com.valsaro.android.netlibrary.model.BaseModel;

public class ToolFavoritesItem extends BaseModel implements AnalyseItem {

    public static class Group extends BaseModel {
        @SerializedName("name")
        @Expose
        public String mGroupName;

        @SerializedName("group_id")
        @Expose
        public int mGroupId;
    }

    @SerializedName("biz_id")
    @Expose
    public int mBizId;

    @SerializedName("biz_type")
    @Expose
    public int mBizType;

    @SerializedName("group")
    @Expose
    public Group mGroup;

    @SerializedName("status")
    @Expose
    public int mStatus;

    @SerializedName("status_desc")
    @Expose
    public String mStatusDesc;

    @SerializedName("img")
    @Expose
    public String mImg;

    @SerializedName("subject")
    @Expose
    public String mSubject;

    @SerializedName("ingredient")
    @Expose
    public String mIngredient;

    @SerializedName("summary")
    @Expose
    public String mSummary;

    /**
     * Kept as a String exactly as received; no numeric parsing happens here.
     */
    @SerializedName("comment_count")
    @Expose
    public String mCommentCount;

    @SerializedName("time")
    @Expose
    public String mTime;

    @SerializedName("update_at")
    @Expose
    public String mUpdateAt;

    @Override
    public String analyseRecomId() {
        // A null recommendation id means this item never reports one.
        return null;
    }

    @Override
    public String analyseId() {
        // Concatenating with "" gives the int's decimal text, e.g. 1024 becomes "1024".
        return mBizId + "";
    }

    @Override
    public String analyseIdName() {
        return "id";
    }
}
