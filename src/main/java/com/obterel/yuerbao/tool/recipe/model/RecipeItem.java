/*
 * Gson model for one recipe entry in a list response; only fields marked @Expose are mapped from
 * their listed JSON keys. For analytics, it reports its post id under the key "id" and gives no
 * recommendation id.
 */
package com.obterel.yuerbao.tool.recipe.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.Analysable;
import com.valsaro.android.netlibrary.model.BaseModel;

public class RecipeItem extends BaseModel implements Analysable {

    @Expose
    @SerializedName("post_id")
    public int mPostId;
    @Expose
    @SerializedName("img")
    public String mImg;
    @Expose
    @SerializedName("type")
    public int mType;
    @Expose
    @SerializedName("subject")
    public String mSubject;
    @Expose
    @SerializedName("ingredients")
    public String mIngredient;
    @Expose
    @SerializedName("status")
    public int mStatus;
    @Expose
    @SerializedName("status_desc")
    public String mStatusDesc;
    @Expose
    @SerializedName("time")
    public RecipeTime mTime;

    @Override
    public String analyseId() {
        // String concatenation turns the int into text, e.g. 1024 becomes "1024"; a missing
        // post_id leaves 0, giving "0".
        return mPostId + "";
    }

    @Override
    public String analyseIdName() {
        // Name under which analyseId's value is reported.
        return "id";
    }

    @Override
    public String analyseRecomId() {
        return null;
    }


    /**
     * Maps the nested "time" object; the field stays null if the response omits it.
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
