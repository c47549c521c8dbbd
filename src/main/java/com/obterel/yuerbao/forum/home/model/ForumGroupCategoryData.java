/*
 * Gson model for one group category, holding its id, its name and its ForumGroupData groups.
 */
package com.obterel.yuerbao.forum.home.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

import java.util.List;

public class ForumGroupCategoryData extends BaseModel {

    /**
     * Read as a String here, while ForumGroupData reads the same category_id key as an int.
     */
    @Expose
    @SerializedName("category_id")
    public String mCid;

    @Expose
    @SerializedName("name")
    public String mCategoryName;

    @Expose
    @SerializedName("groups")
    public List<ForumGroupData> mGroupList;
}
