/*
 * Holds one recipe entry that Gson fills from the JSON keys img, subject, post_id, type,
 * ingredients, status and status_desc, plus a nested time object. It also reports itself to the
 * analytics interface, with the post id as its identifier under the name id and no recommendation
 * id.
 */
package com.obterel.yuerbao.tool.tool.recipe.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.Analysable;
import com.valsaro.android.netlibrary.model.BaseModel;

public class RecipeItem extends BaseModel implements Analysable {

    @Expose
    @SerializedName("img")
    public String mImg;

    @Expose
    @SerializedName("subject")
    public String mSubject;

    @Expose
    @SerializedName("post_id")
    public int mPostId;

    @Expose
    @SerializedName("type")
    public int mType;

    @Expose
    @SerializedName("time")
    public RecipeTime mTime;

    @Expose
    @SerializedName("ingredients")
    public String mIngredient;

    @Expose
    @SerializedName("status")
    public int mStatus;

    @Expose
    @SerializedName("status_desc")
    public String mStatusDesc;

    @Override
    public String analyseId() {
        // String concatenation turns the numeric post id into text, so an absent post_id key,
        // which leaves the int at 0, yields "0".
        return "" + mPostId;
    }

    @Override
    public String analyseRecomId() {
        return null;
    }

    @Override
    public String analyseIdName() {
        return "id";
    }

    /**
     * Nested object under the time key, holding a numeric time id and its display text.
     */
    public static class RecipeTime extends BaseModel {
        @Expose
        @SerializedName("time_id")
        public int mTimeId;

        @Expose
        @SerializedName("text")
        public String mTimeText;
    }
}
