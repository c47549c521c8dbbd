package com.obterel.yuerbao.forum.model;

import com.obterel.yuerbao.forum.home.model.ForumGroupCategoryData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

import java.util.List;

/**
 * 所有社区
 */
public class ForumAllGroupReqResult extends BaseModel{
    //分类标签
    @SerializedName("categories")
    @Expose
    public List<ForumGroupCategoryData> mCategoryList;
}
